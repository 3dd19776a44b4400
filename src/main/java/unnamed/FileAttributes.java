/*
 * Holds optional file metadata in nullable boxed fields, where null means the value is absent.
 * Private helpers derive the file type and an octal permission string from permissions.
 */
package unnamed;

public final class FileAttributes {

  public Long size = null;
  public Integer uid = null;
  public Integer gid = null;
  public Integer permissions = null;
  public Integer atime = null;
  public Integer mtime = null;

  private boolean isDirectory() {
    // A missing mode never counts as any file type.
    if (this.permissions == null) {
      return false;
    } else {
      return (this.permissions.intValue() & 0xF000) == 16384;
    }
  }

  private boolean isRegularFile() {
    if (this.permissions == null) {
      return false;
    } else {
      return (this.permissions.intValue() & 0xF000) == 32768;
    }
  }

  private boolean isSymlink() {
    if (this.permissions == null) {
      return false;
    } else {
      // 0xF000 masks the file type, so 0xA1FF is a symlink and not a regular file.
      return (this.permissions.intValue() & 0xF000) == 40960;
    }
  }

  private String octalPermissions() {
    if (this.permissions == null) {
      return null;
    } else {
      // Masks to 16 bits and pads to seven digits: 33188 (0x81A4) gives "100644", which is padded
      // to "0100644". Null permissions give null.
      String octal = Integer.toString(this.permissions.intValue() & 0xFFFF, 8);
      StringBuilder builder = new StringBuilder();

      for (int i = 7 - octal.length(); i > 0; --i) {
        builder.append('0');
      }

      builder.append(octal);
      return builder.toString();
    }
  }
}

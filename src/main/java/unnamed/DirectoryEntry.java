/*
 * Mutable record of a listed file: its name, its long listing text and its attributes.
 */
package unnamed;

public final class DirectoryEntry {

  public String filename;
  public String longname;
  public FileAttributes attrs;
}

package unnamed;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Open and save dialogs: the native AWT dialog where the platform check asks
 * for it, the Swing file chooser otherwise.
 * <P>
 * Client code can call:
 * <PRE>
 * openFile();
 * saveFile();
 * </PRE>
 */
public final class FileChooser {
  /**
   * Created before the constructor body runs; the sized chooser receives this instance.
   */
  private JFileChooser fileChooser = new SizedFileChooser(this); // Swing component
  public File selectedFile; // we maintain state
  public File directory;
  private Frame parentFrame;
  private FileDialog fileDialog; // AWT component

  public FileChooser(Frame parent) {
    this.parentFrame = parent;
    fileDialog = new FileDialog(parentFrame);
  }

  /**
   * Add an extension
   * 
   * @param description
   *                File Type Description
   * @param extension
   *                Extension without dot, such as "txt"
   */
  public final void addFileFilter(String description, final String extension) {
    FileNameExtensionFilter filter = new FileNameExtensionFilter(description, extension);
    fileChooser.addChoosableFileFilter(filter);
    // The AWT dialog holds one filter, so each call replaces the previous one, while the Swing
    // chooser keeps every filter added. The match is case-sensitive: "txt" does not accept
    // "A.TXT".
    fileDialog.setFilenameFilter((dir, name) -> name.endsWith("." + extension));
  }

  private File getSelectedFile() {
    return selectedFile;
  }

  private void setSelectedFile(File selectedFile) {
    this.selectedFile = selectedFile;
  }

  private File getDirectory() {
    return directory;
  }

  private void setDirectory(File directory) {
    this.directory = directory;
  }

  /**
   * Shows an open dialog.
   * 
   * @return the chosen file, or null if the dialog was canceled
   */
  public final File openFile() {
    if (BrowserLauncher.isMac())
      return showNativeOpenDialog();
    else
      return showSwingOpenDialog();
  }

  private File showNativeOpenDialog() {
    fileDialog.setMode(FileDialog.LOAD);
    fileDialog.setTitle(Messages.getString("dlg.open.title"));
    // Precondition: directory is non-null before the first dialog is shown.
    fileDialog.setDirectory(directory.getAbsolutePath());

    // No file name is suggested for opening.
    fileDialog.setFile(null);
    fileDialog.setVisible(true);
    // FileDialog is modal, so this runs after the user closes it; a null file name means cancel.
    boolean userCanceled = (fileDialog.getFile() == null);
    if (userCanceled)
      selectedFile = null;
    else {
      selectedFile = new File(fileDialog.getDirectory(),
                              fileDialog.getFile());
      // Remember the folder so the next dialog of either kind opens there.
      directory = new File(fileDialog.getDirectory());
    }

    return selectedFile;
  }

  private File showSwingOpenDialog() {
    fileChooser.setCurrentDirectory(directory);

    // Clear any previous selection.
    fileChooser.setSelectedFile(null);
    // Cancel, close or error all leave selectedFile null, which also drops the name suggested by
    // the next save.
    if (fileChooser.showOpenDialog(parentFrame) != JFileChooser.APPROVE_OPTION)
      selectedFile = null;
    else {
      selectedFile = fileChooser.getSelectedFile();
      directory = fileChooser.getCurrentDirectory();
    }

    return selectedFile;
  }

  /**
   * Shows a save dialog, suggesting the last selected file.
   * 
   * @return the chosen file, or null if the dialog was canceled
   */
  public final File saveFile() {
    if (BrowserLauncher.isMac())
      return showNativeSaveDialog();
    else
      return showSwingSaveDialog();
  }

  private File showNativeSaveDialog() {
    fileDialog.setMode(FileDialog.SAVE);
    fileDialog.setTitle(Messages.getString("dlg.save.title"));
    fileDialog.setDirectory(directory.getAbsolutePath());
    // Only the name is suggested; the folder comes from directory.
    fileDialog.setFile(selectedFile != null ? selectedFile.getName() : null);
    fileDialog.setVisible(true);
    boolean userCanceled = (fileDialog.getFile() == null);
    if (userCanceled)
      selectedFile = null;
    else {
      selectedFile = new File(fileDialog.getDirectory(), fileDialog.getFile());
      directory = new File(fileDialog.getDirectory());
    }

    return selectedFile;
  }

  private File showSwingSaveDialog() {
    fileChooser.setCurrentDirectory(directory);
    // After a cancel selectedFile is null and no name is suggested.
    fileChooser.setSelectedFile(selectedFile);
    if (fileChooser.showSaveDialog(parentFrame) != JFileChooser.APPROVE_OPTION)
      selectedFile = null;
    else {
      selectedFile = fileChooser.getSelectedFile();
      directory = fileChooser.getCurrentDirectory();
    }

    return selectedFile;
  }

  /**
   * With the native dialog no extra prompt is shown. With Swing the user must
   * confirm overwriting the selected file.
   */
  public final boolean confirmOverwrite() {
    // Must agree with the platform check in saveFile. Call only after a successful save, because
    // selectedFile.getName() needs a selection.
    if (BrowserLauncher.isMac())
      return true;
    else {
      String text = Messages.format("dlg.overwrite.text",
                                    selectedFile.getName());
      // Closing the prompt counts as cancel and returns false.
      if (JOptionPane.showConfirmDialog(ThreadTimeline.frame,
                                        text,
                                        Messages.getString("dlg.overwrite.title"),
                                        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        return true;
      else
        return false;
    }
  }
}

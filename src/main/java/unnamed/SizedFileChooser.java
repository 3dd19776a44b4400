/*
 * Swing file chooser whose dialogs get a minimum size of 400 by 400 pixels; it keeps a reference
 * to the FileChooser that creates it but never reads it.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * In order to make the file chooser bigger.
 *
 */
@SuppressWarnings("serial")
final class SizedFileChooser extends JFileChooser {
  @SuppressWarnings("unused")
  private FileChooser owner;

  SizedFileChooser(FileChooser owner) {
    this.owner = owner;
  }

  @Override
  public final JDialog createDialog(Component component) {
    JDialog dialog = super.createDialog(component);
    dialog.setMinimumSize(new Dimension(400, 400));
    return dialog;
  }
}

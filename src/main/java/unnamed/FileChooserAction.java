/*
 * Opens a FileChooser at the path in the bound text field and writes the chosen file's absolute
 * path back into it. A null result leaves the field unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JTextField;

/** Brings up a file-chooser dialog when the associated button is clicked. */
final class FileChooserAction implements ActionListener {

	private JTextField pathField;

	public FileChooserAction(JTextField pathField) {
		this.pathField = pathField;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		FileChooser fc = new FileChooser(ThreadTimeline.frame);
		fc.directory = new File(pathField.getText());
		File f = fc.openFile();
		if (f != null) {
			pathField.setText(f.getAbsolutePath());
		}
	}
}

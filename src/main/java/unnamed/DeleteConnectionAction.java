/*
 * Deletes the selected bookmark after an OK/Cancel confirmation. It refuses when only one bookmark
 * remains and only logs a warning when nothing is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class DeleteConnectionAction implements ActionListener {

	private ConnectionSettingsDialog owner;

	DeleteConnectionAction(ConnectionSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (owner.bookmarkListModel.size() <= 1) {
			owner.showError(Messages.getString("dlg.ConnectionSettingsDialog.erroroneconnection"));
			return;
		}

		int selectedIndex = owner.bookmarkList.getSelectedIndex();
		if (selectedIndex == -1) {
			owner.log.warn("Nothing selected, cant delete");
			return;
		}

		int answer = JOptionPane.showConfirmDialog(owner,
				Messages.format("dlg.deleteconnection.text", owner.currentBookmark.name),
				Messages.getString("dlg.deleteconnection.title"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (answer == JOptionPane.OK_OPTION) {
			// Removed from both the bookmark collection and the list model so the two stay in
			// step.
			owner.bookmarks.remove(owner.currentBookmark);
			owner.bookmarkListModel.removeElement(owner.currentBookmark);
			// Example: deleting row 2 of 3 leaves 2 rows, and min(2, 1) selects row 1, the new
			// last row. Otherwise the same index is kept.
			owner.bookmarkList.setSelectedIndex(Math.min(selectedIndex, owner.bookmarkListModel.size() - 1));
		}
	}
}

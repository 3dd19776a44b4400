package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Creates a new ConnectionBookmark with default values and adds it to the bookmark collection.
 * Unlike "duplicate", this will create a new bookmark with hardcoded defaults.
 */
final class NewConnectionAction implements ActionListener {

	private ConnectionSettingsDialog owner;

	NewConnectionAction(ConnectionSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The current bookmark's edits are validated and stored before the selection moves away
		// from it.
		if (owner.validateFields()) {
			return;
		}
		owner.storeFields();

		ConnectionBookmark newBookmark = ConnectionBookmark.createDefault();
		var defaultName = "Connection";
		// The name starts from "Connection" and is made unique against the existing bookmarks.
		newBookmark.name = owner.uniqueBookmarkName(defaultName);
		owner.bookmarks.add(newBookmark);
		owner.bookmarkListModel.addElement(newBookmark);
		owner.bookmarkList.setSelectedValue(newBookmark, true);
	}
}

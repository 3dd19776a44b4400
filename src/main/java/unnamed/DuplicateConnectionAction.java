/*
 * Copies the current bookmark into a new one with a unique name, appends it to both the bookmark
 * collection and the list model, and selects it. The owner's fields are validated and stored
 * first, so the copy includes edits not yet saved.
 */
package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dupes selected ConnectionBookmark and adds the copy to the list. A trailing hash-number is
 * stripped from the name before a unique name is derived for the copy.
 */
final class DuplicateConnectionAction implements ActionListener {

	private ConnectionSettingsDialog owner;

	DuplicateConnectionAction(ConnectionSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (owner.validateFields()) {
			return;
		}
		owner.storeFields();

		String newName = owner.currentBookmark.name;
		// Example: "Prod#2" becomes "Prod" before uniqueBookmarkName derives a free name from it.
		if (newName.matches(".*#[1-9]+$")) {
			newName = newName.substring(0, newName.lastIndexOf("#"));
		}
		newName = owner.uniqueBookmarkName(newName);

		ConnectionBookmark newBookmark = new ConnectionBookmark();

		newBookmark.name = newName;
		newBookmark.host = owner.currentBookmark.host;
		newBookmark.port = owner.currentBookmark.port;
		newBookmark.username = owner.currentBookmark.username;
		// The encrypted secrets are copied as stored, without decrypting them.
		newBookmark.passwordEncrypted = owner.currentBookmark.passwordEncrypted;
		newBookmark.useSsh = owner.currentBookmark.useSsh;
		newBookmark.sshHost = owner.currentBookmark.sshHost;
		newBookmark.sshPort = owner.currentBookmark.sshPort;
		newBookmark.sshUsername = owner.currentBookmark.sshUsername;
		newBookmark.sshAuthType = owner.currentBookmark.sshAuthType;
		newBookmark.sshPasswordEncrypted = owner.currentBookmark.sshPasswordEncrypted;
		newBookmark.sshPrivateKeyFile = owner.currentBookmark.sshPrivateKeyFile;
		newBookmark.sshKeyPassphraseEncrypted = owner.currentBookmark.sshKeyPassphraseEncrypted;
		newBookmark.useSsl = owner.currentBookmark.useSsl;
		newBookmark.sslKeyFile = owner.currentBookmark.sslKeyFile;
		newBookmark.sslCertFile = owner.currentBookmark.sslCertFile;
		newBookmark.sslCACertFile = owner.currentBookmark.sslCACertFile;

		owner.bookmarks.add(newBookmark);
		owner.bookmarkListModel.addElement(newBookmark);
		// Selecting the copy fires ConnectionSelectionListener, which stores the fields and then
		// loads the new bookmark into them.
		owner.bookmarkList.setSelectedValue(newBookmark, true);
	}
}

package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;
import com.dorratec.jetprof.persist.app.ConfItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**	Migrate server bookmarks to new DataStore */
@RuntimeMarker2
public final class BookmarkMigration extends DataStoreUpgrader {
	/**
	 * Migrate server bookmarks
	 */
	public final void upgradeTo2() {
		// Every key beginning "target_host" contributes the rest of the key as a bookmark name.
		// For example "target_hostA" gives bookmark "A".
		List<String> names = new ArrayList<String>();
		HashMap<String, ConfItem> itemsByKey = new HashMap<String, ConfItem>();

		// All names are collected before any value is read, because consumeConfValue deletes items
		// during the second loop.
		for(final ConfItem item : (List<ConfItem>) ConfItem.findAll()) {
			itemsByKey.put(item.key, item);
			if(item.key.startsWith("target_host")) { //$NON-NLS-1$
				names.add(item.key.substring("target_host".length())); //$NON-NLS-1$
			}
		}

		for(final String name : names) {
			final ConnectionBookmark aBookmark = new ConnectionBookmark();

			aBookmark.name = name;
			// Each setting is read and then deleted. A missing key falls back to the default
			// shown, such as "localhost", 3306 or "root".
			aBookmark.host = consumeConfValue("target_host" + name, "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
			// A stored port that is not a number throws NumberFormatException. Bookmarks saved
			// earlier, and keys already consumed, stay as they are.
			aBookmark.port = Integer.parseInt(consumeConfValue("target_port" + name, "3306")); //$NON-NLS-1$ //$NON-NLS-2$
			aBookmark.username = consumeConfValue("target_username" + name, "root"); //$NON-NLS-1$ //$NON-NLS-2$
			aBookmark.passwordEncrypted = consumeConfValue("target_password" + name, ""); //$NON-NLS-1$ //$NON-NLS-2$
			// Only the exact value "1" turns SSH on. Any other stored value turns it off.
			aBookmark.useSsh = "1".equals(consumeConfValue("target_use_ssh" + name, "0")); //$NON-NLS-1$ //$NON-NLS-2$
			aBookmark.sshHost = consumeConfValue("target_ssh_host" + name, ""); //$NON-NLS-1$ //$NON-NLS-2$
			aBookmark.sshPort = Integer.parseInt(consumeConfValue("target_ssh_port" + name, "22")); //$NON-NLS-1$ //$NON-NLS-2$
			aBookmark.sshUsername = consumeConfValue("target_ssh_username" + name, ""); //$NON-NLS-1$ //$NON-NLS-2$
			aBookmark.sshAuthType = consumeConfValue("target_ssh_auth_type" + name, "key"); //$NON-NLS-1$ //$NON-NLS-2$
			aBookmark.sshPasswordEncrypted = consumeConfValue("target_ssh_password" + name, "");  //$NON-NLS-1$//$NON-NLS-2$
			aBookmark.sshPrivateKeyFile = consumeConfValue("target_ssh_private_key_file" + name, ""); //$NON-NLS-1$ //$NON-NLS-2$
			aBookmark.sshKeyPassphraseEncrypted = consumeConfValue("target_ssh_key_passphrase" + name, ""); //$NON-NLS-1$ //$NON-NLS-2$

			aBookmark.save();
		}
	}

	/**
	 * Fetch a ConfItem value, deleting the item out of the data store
	 * @param key key to check for and delete
	 * @param defaultValue default value
	 * @return DataStore value or provided default value
	 */
	private static String consumeConfValue(String key, String defaultValue) {
		String result = defaultValue;
		final ConfItem item;

		// An absent key returns the default and deletes nothing.
		if((item = ConfItem.find(key)) != null) {
			result = item.value;
			item.delete();
		}

		return result;
	}
}

/*
 * Describes a saved database connection, keyed by name, with optional SSH tunnel and SSL settings,
 * stored through the DataStore singleton. Static methods look up, list and delete stored
 * bookmarks, and createDefault builds an unsaved local one. Equality, hashing and display all rest
 * on the name field.
 */
package com.dorratec.jetprof.model.app;

import com.dorratec.util.datastore.Entity;

import java.util.List;

import unnamed.AuthType;
import unnamed.DataStore;
import unnamed.ExposedMarker;
import unnamed.Id;

@ExposedMarker
public class ConnectionBookmark extends Entity {

	/**
	 * Kept in useSsl; a new bookmark starts at 0, which equals SSL_NO.
	 */
	public static final int	SSL_YES = 1;
	public static final int	SSL_NO = 0;
	public static final int	SSL_UNVERIFIED = 2;

	public static final String DEFAULT_NAME_DISPLAY_VALUE = "(no name)";

	/**
	 * Serves as the store key and is the only input to equals and hashCode; toString shows the
	 * empty default as DEFAULT_NAME_DISPLAY_VALUE.
	 */
	@Id public String name = "";
	public String host;
	public int port;
	public String username;
	public String passwordEncrypted;

	public boolean useSsh;
	public String sshHost;
	public int sshPort = 22;
	public String sshUsername;
	public String sshAuthType;
	public String sshPasswordEncrypted;
	public String sshPrivateKeyFile;
	public String sshKeyPassphraseEncrypted;

	// one of SSL_NO, SSL_YES, SSL_UNVERIFIED
	public int useSsl;
	public String sslKeyFile;	
	public String sslCertFile;	
	public String sslCACertFile;	

	public static ConnectionBookmark find(String name) {
		return (ConnectionBookmark) DataStore.getInstance().get(ConnectionBookmark.class, name);
	}

	public static List findAll() {
		return DataStore.getInstance().list(ConnectionBookmark.class);
	}

	public static void deleteAll() {
		for (ConnectionBookmark connectionBookmark : (List<ConnectionBookmark>) findAll())
			connectionBookmark.delete();
	}

	/**
	 * Only the exact text "key" maps to KEY; null, "password" or any other text falls back to
	 * PASSWORD.
	 */
	public AuthType getSshAuthType() {
		if ("key".equals(sshAuthType))
			return AuthType.KEY;
		return AuthType.PASSWORD;
	}

	public void setSshAuthType(AuthType authType) {
		// Any value other than KEY, including null, is stored as "password", so both values
		// round-trip through the getter.
		sshAuthType = AuthType.KEY.equals(authType) ? "key" : "password";
	}

	/**
	 * The bookmark returned is not saved; callers must call save to store it.
	 */
	public static ConnectionBookmark createDefault() {
		ConnectionBookmark defaultConnection = new ConnectionBookmark();
		defaultConnection.name = "";
		defaultConnection.host = "localhost";
		defaultConnection.port = 3306;
		defaultConnection.username = "root";
		defaultConnection.passwordEncrypted = null;
		return defaultConnection;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ConnectionBookmark that = (ConnectionBookmark) o;
		return name.equals(that.name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return "".equals(name) ? DEFAULT_NAME_DISPLAY_VALUE : name;
	}
}

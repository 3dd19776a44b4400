package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.mariadb.jdbc.internal.protocol.tls.DefaultTlsSocketPlugin;

/**
 * TrustManager : accept all.
 */
public final class TrustAllManager implements X509TrustManager {
	private DefaultTlsSocketPlugin plugin;

	/**
	 * Constructor for TrustAllManager.
	 *
	 * @param plugin the plugin this manager belongs to
	 */
	public TrustAllManager(DefaultTlsSocketPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * Check if client is trusted. This method is defined by X509TrustManager interface. This method does nothing.
	 *
	 * @param certificateChain certificate information
	 * @param authType authentication algorithm
	 */
	@Override
	public final void checkClientTrusted(X509Certificate[] certificateChain, String authType) {
		// check all client.
	}

	/**
	 * Check if server is trusted. This method is defined by X509TrustManager interface. This method does nothing.
	 *
	 * @param certificateChain peer certificate chain
	 * @param authType authentication type based on the client certificate
	 */
	@Override
	public final void checkServerTrusted(X509Certificate[] certificateChain, String authType) {
		// check all server
	}

	/**
	 * Returns an array of certificate authority certificates which are trusted for authenticating peers.
	 *
	 * @return always null
	 */
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}

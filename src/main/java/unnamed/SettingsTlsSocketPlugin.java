package unnamed;

import java.security.GeneralSecurityException;
import java.sql.SQLException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.mariadb.jdbc.internal.protocol.tls.DefaultTlsSocketPlugin;
import org.mariadb.jdbc.util.Options;

/**
 * TLS socket factory of type "SETTINGS" (tlsSocketType): uses the trust and key managers that
 * DriverDataSource puts into ConnectionSettings on the connecting thread, or trusts any server
 * certificate when trustServerCertificate is on.
 */
public final class SettingsTlsSocketPlugin extends DefaultTlsSocketPlugin {

  @Override
  public String type() {
    return "SETTINGS";
  }

  @Override
  public SSLSocketFactory getSocketFactory(final Options options) throws SQLException {
    final TrustManager[] trustManagers = options.trustServerCertificate
        ? new TrustManager[] {new TrustAllManager(this)} : ConnectionSettings.getTrustManagers();
    try {
      final SSLContext context = SSLContext.getInstance("TLS");
      context.init(ConnectionSettings.getKeyManagers(), trustManagers, null);
      return context.getSocketFactory();
    } catch (final GeneralSecurityException e) {
      throw new SQLException("Could not initialize SSL context", "08000", e);
    }
  }
}

/*
 * Gives out one shared JDBC connection, opened through DriverManager and wrapped in a
 * DelegatingConnection whose close does nothing. getConnection reuses that wrapper until the
 * underlying connection reports closed, then reconnects. Before each connect it places the
 * properties and any TLS trust and key managers in ConnectionSettings for the current thread, and
 * clears them afterwards. closeConnection is the only path that closes the real connection.
 */
package unnamed;

import java.io.PrintWriter;
import java.nio.BufferUnderflowException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

// does not pool connections, uses a single connection
public final class DriverDataSource implements DataSource {
  private final Logger log = Logger.getLogger(getClass());

  private       String             url;
  private       String             user;
  private       char[]             password;
  /**
   * Shared across callers; null until the first getConnection and again after closeConnection.
   */
  private       DelegatingConnection connection;
  /**
   * Stored and returned only; the connect in getConnection does not pass it on.
   */
  private       int                loginTimeout = 10; // seconds
  private final Properties         properties;
  private final SslSettings sslConfig;

  public DriverDataSource(final String driver, final String url, final String user, final char[] password,
                          final Properties properties,
                          final SslSettings sslConfig) {
    this.properties = properties;
    this.sslConfig = sslConfig;
    try {
      // Loads the driver class by name up front, so a wrong name fails at construction, not at
      // first connect.
      Class.forName(driver);
    }
    catch (final ClassNotFoundException ex) {
      throw new RuntimeException("Driver not found, check classpath and spelling: " + driver, ex);
    }

    this.url = url;
    this.user = user;
    this.password = password;
  }

  @Override
  public final Connection getConnection() throws SQLException {
    // A null or closed delegate triggers a reconnect; otherwise the same wrapper is returned with
    // no new connect.
    if (connection == null || connection.isClosed()) {
      // Settings are published thread-locally before key store setup and the connect, and the
      // finally clears them even when either throws.
      ConnectionSettings.setProperties(properties);
      try {
        // A mode of zero skips all key store setup. Trust managers are set only for a non-empty
        // CA file, and key managers only for a non-empty certificate file.
        if (sslConfig.mode != 0) {
          final SslKeyStore keyStore = new SslKeyStore();
          if (sslConfig.caFile.length() > 0) {
            keyStore.setCaCert(sslConfig.caFile);
            ConnectionSettings.setTrustManagers(keyStore.createTrustManagers());
          }
          if (sslConfig.certFile.length() > 0) {
            keyStore.setCert(sslConfig.certFile, sslConfig.keyFile);
            ConnectionSettings.setKeyManagers(keyStore.createKeyManagers());
          }
        }

        // The password array is turned into a String only for this call.
        final Connection result = DriverManager.getConnection(url, user, new String(password));
        connection = new DelegatingConnection(result);
      } catch(BufferUnderflowException e) {
        // A BufferUnderflowException during setup or connect reaches callers as an SQLException.
        throw new SQLException("connect failed", e);
      }
      finally {
        ConnectionSettings.clear();
      }
    }
    return connection;
  }

  public final void closeConnection() {
    if (connection == null) {
      return;
    }

    try {
      if (!connection.isClosed()) {
        // Closes the real connection through the field, since the wrapper's close is a no-op.
        connection.delegate.close();
      }
    }
    catch (final AssertionError e) {
      log.info("Failed to close connection" + e.getMessage(), e);
    }
    catch (final SQLException e) {
      log.info("Failed to close connection " + e.getMessage(), e);
    } finally {
      // Cleared in every case, so the next getConnection opens a new connection even if closing
      // failed.
      connection = null;
    }
  }

  @Override
  public final Connection getConnection(final String username, final String password) {
    throw new RuntimeException("not yet implemented");
  }

  @Override
  public final PrintWriter getLogWriter() {
    return null;
  }

  @Override
  public final int getLoginTimeout() {
    return loginTimeout;
  }

  @Override
  public final java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }

  @Override
  public final void setLogWriter(final PrintWriter writer) {
  }

  @Override
  public final void setLoginTimeout(final int seconds) throws SQLException {
    this.loginTimeout = seconds;
  }

  @Override
  public final boolean isWrapperFor(final Class iface) {
    return false;
  }

  @Override
  public final Object unwrap(final Class iface) {
    return null;
  }
}

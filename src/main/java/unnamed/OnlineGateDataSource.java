/*
 * Wraps a DataSource so that callers can be held back. While the online flag is false, each method
 * that forwards to the delegate sleeps in 100 ms steps until another thread calls setOnline(true).
 * awaitIdle blocks until an H2 JdbcConnectionPool delegate reports no active connections. A caller
 * can therefore set the gate offline, await idle, and then work on the database while no new
 * connection is handed out.
 */
package unnamed;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcConnectionPool;

public final class OnlineGateDataSource implements DataSource {
  private final Logger logger = Logger.getLogger(getClass());
  public DataSource delegate;
  /**
   * Volatile, so a value written by setOnline on one thread is seen by threads looping in
   * awaitOnline.
   */
  private volatile boolean online;

  public OnlineGateDataSource(final DataSource delegate) {
    this.delegate = delegate;
    this.online = true;
  }

  private void setDelegate(final DataSource delegate) {
    this.delegate = delegate;
  }

  private DataSource getDelegate() {
    return delegate;
  }

  /**
   * Polls every 100 ms and logs about once a second: waited goes 0, 100 … 1000, so the log fires
   * on every tenth pass. Any other delegate type returns at once, and an interrupt becomes an
   * unchecked RuntimeException.
   */
  public final void awaitIdle() {
    if (this.delegate instanceof JdbcConnectionPool) {
      JdbcConnectionPool pool = (JdbcConnectionPool) delegate;
      long waited = 0;
      while (pool.getActiveConnections() > 0) {
        if ((waited % 1000) == 0) {
          logger.debug("Waiting for all connections to be returned, active count=" + pool.getActiveConnections());
        }
        waited += 100;
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  /**
   * Disposes the delegate only when it is a JdbcConnectionPool; any other delegate is left
   * untouched.
   */
  private void closePool() {
    if (this.delegate instanceof JdbcConnectionPool) {
      JdbcConnectionPool pool = (JdbcConnectionPool) delegate;
      pool.dispose();
    }
  }

  public final void setOnline(final boolean online) {
    logger.debug("Online=" + online);
    this.online = online;
  }

  private boolean isOnline() {
    return online;
  }

  @Override
  public final Connection getConnection() throws SQLException {
    awaitOnline();
    return delegate.getConnection();
  }

  @Override
  public final Connection getConnection(final String username, final String password) throws SQLException {
    awaitOnline();
    return delegate.getConnection(username, password);
  }

  /**
   * Uses the same 100 ms polling and once-a-second logging as awaitIdle, with no timeout, so
   * callers wait for as long as the flag stays false.
   */
  private void awaitOnline() {
    long waited = 0;
    while (online == false) {
      if ((waited % 1000) == 0) {
        logger.debug("Waiting for datasource to come online...");
      }
      waited += 100;
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public final PrintWriter getLogWriter() throws SQLException {
    awaitOnline();
    return delegate.getLogWriter();
  }

  @Override
  public final int getLoginTimeout() throws SQLException {
    awaitOnline();
    return delegate.getLoginTimeout();
  }

  @Override
  public final java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
    // Throws at once without waiting for the gate and without consulting the delegate.
    throw new SQLFeatureNotSupportedException();
  }

  @Override
  public final void setLogWriter(final PrintWriter out) throws SQLException {
    awaitOnline();
    delegate.setLogWriter(out);
  }

  @Override
  public final void setLoginTimeout(final int seconds) throws SQLException {
    awaitOnline();
    delegate.setLoginTimeout(seconds);
  }

  @Override
  public final boolean isWrapperFor(final Class iface) throws SQLException {
    awaitOnline();
    return delegate.isWrapperFor(iface);
  }

  @Override
  public final Object unwrap(final Class iface) throws SQLException {
    awaitOnline();
    return delegate.unwrap(iface);
  }
}

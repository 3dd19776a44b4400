/*
 * Wraps one JDBC connection and forwards every call to it except close, which does nothing.
 * Because of that no-op, callers that close a connection after each use leave the wrapped
 * connection open for reuse. The only way to end it is through the package-visible delegate field,
 * which DriverDataSource.closeConnection uses. Statements, metadata, savepoints and LOBs come
 * straight from the wrapped connection, so this wrapper is not between them and the driver.
 */
package unnamed;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public final class DelegatingConnection implements Connection {
  /**
   * Package-visible so DriverDataSource can close the real connection directly, since this class's
   * own close never does.
   */
  Connection delegate;

  public DelegatingConnection(final Connection delegate) {
    this.delegate = delegate;
  }

  private Connection getDelegate() {
    return delegate;
  }

  @Override
  public final void clearWarnings() throws SQLException {
    delegate.clearWarnings();
  }

  /**
   * Intentionally empty. JdbcTemplate.withConnection closes each connection it gets, and this
   * keeps that from ending the single shared connection. Because isClosed still reports the
   * delegate's state, a closed wrapper stays "open" and is handed out again.
   */
  @Override
  public final void close() {
  }

  @Override
  public final void commit() throws SQLException {
    // Transaction state lives on the shared delegate, so a commit here also covers work done
    // through earlier calls that got this same wrapper.
    delegate.commit();
  }

  @Override
  public final Array createArrayOf(final String typeName, final Object[] elements) throws SQLException {
    return delegate.createArrayOf(typeName, elements);
  }

  @Override
  public final Blob createBlob() throws SQLException {
    return delegate.createBlob();
  }

  @Override
  public final Clob createClob() throws SQLException {
    return delegate.createClob();
  }

  @Override
  public final NClob createNClob() throws SQLException {
    return delegate.createNClob();
  }

  @Override
  public final SQLXML createSQLXML() throws SQLException {
    return delegate.createSQLXML();
  }

  @Override
  public final Statement createStatement() throws SQLException {
    // The returned statement comes from the delegate, so its getConnection yields the raw
    // connection rather than this wrapper.
    return delegate.createStatement();
  }

  @Override
  public final Statement createStatement(final int resultSetType, final int resultSetConcurrency) throws SQLException {
    return delegate.createStatement(resultSetType, resultSetConcurrency);
  }

  @Override
  public final Statement createStatement(final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability)
          throws SQLException {
    return delegate.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public final Struct createStruct(final String typeName, final Object[] attributes) throws SQLException {
    return delegate.createStruct(typeName, attributes);
  }

  @Override
  public final void setSchema(String schema) throws SQLException {
    delegate.setSchema(schema);
  }

  @Override
  public final String getSchema() throws SQLException {
    return delegate.getSchema();
  }

  /**
   * Unlike close, abort reaches the real connection; after it, isClosed reports true and
   * DriverDataSource will open a fresh connection.
   */
  @Override
  public final void abort(Executor executor) throws SQLException {
    delegate.abort(executor);
  }

  /**
   * Applies to the shared delegate, so the timeout carries over to every later user of this
   * wrapper.
   */
  @Override
  public final void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    delegate.setNetworkTimeout(executor, milliseconds);
  }

  @Override
  public final int getNetworkTimeout() throws SQLException {
    return delegate.getNetworkTimeout();
  }

  @Override
  public final boolean getAutoCommit() throws SQLException {
    return delegate.getAutoCommit();
  }

  @Override
  public final String getCatalog() throws SQLException {
    return delegate.getCatalog();
  }

  @Override
  public final Properties getClientInfo() throws SQLException {
    return delegate.getClientInfo();
  }

  @Override
  public final String getClientInfo(final String name) throws SQLException {
    return delegate.getClientInfo(name);
  }

  @Override
  public final int getHoldability() throws SQLException {
    return delegate.getHoldability();
  }

  @Override
  public final DatabaseMetaData getMetaData() throws SQLException {
    return delegate.getMetaData();
  }

  @Override
  public final int getTransactionIsolation() throws SQLException {
    return delegate.getTransactionIsolation();
  }

  @Override
  public final Map getTypeMap() throws SQLException {
    return delegate.getTypeMap();
  }

  @Override
  public final SQLWarning getWarnings() throws SQLException {
    return delegate.getWarnings();
  }

  /**
   * Reports the delegate's state, not this wrapper's, which is what DriverDataSource.getConnection
   * checks to decide whether to reconnect.
   */
  @Override
  public final boolean isClosed() throws SQLException {
    return delegate.isClosed();
  }

  @Override
  public final boolean isReadOnly() throws SQLException {
    return delegate.isReadOnly();
  }

  @Override
  public final boolean isValid(final int timeout) throws SQLException {
    return delegate.isValid(timeout);
  }

  @Override
  public final String nativeSQL(final String sql) throws SQLException {
    return delegate.nativeSQL(sql);
  }

  @Override
  public final CallableStatement prepareCall(final String sql) throws SQLException {
    return delegate.prepareCall(sql);
  }

  @Override
  public final CallableStatement prepareCall(final String sql, final int resultSetType, final int resultSetConcurrency)
          throws SQLException {
    return delegate.prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  @Override
  public final CallableStatement prepareCall(final String sql, final int resultSetType, final int resultSetConcurrency,
                                             final int resultSetHoldability) throws SQLException {
    return delegate.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public final PreparedStatement prepareStatement(final String sql) throws SQLException {
    return delegate.prepareStatement(sql);
  }

  @Override
  public final PreparedStatement prepareStatement(final String sql, final int autoGeneratedKeys) throws SQLException {
    // Other overloads of prepareStatement are forwarded likewise; JdbcTemplate calls this one with
    // RETURN_GENERATED_KEYS for every statement it builds.
    return delegate.prepareStatement(sql, autoGeneratedKeys);
  }

  @Override
  public final PreparedStatement prepareStatement(final String sql, final int[] columnIndexes) throws SQLException {
    return delegate.prepareStatement(sql, columnIndexes);
  }

  @Override
  public final PreparedStatement prepareStatement(final String sql, final String[] columnNames) throws SQLException {
    return delegate.prepareStatement(sql, columnNames);
  }

  @Override
  public final PreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency)
          throws SQLException {
    return delegate.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  @Override
  public final PreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency,
                                                  final int resultSetHoldability) throws SQLException {
    return delegate.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public final void releaseSavepoint(final Savepoint savepoint) throws SQLException {
    delegate.releaseSavepoint(savepoint);
  }

  @Override
  public final void rollback() throws SQLException {
    // Rolls back everything uncommitted on the shared delegate, not just work from the current
    // caller.
    delegate.rollback();
  }

  @Override
  public final void rollback(final Savepoint savepoint) throws SQLException {
    delegate.rollback(savepoint);
  }

  @Override
  public final void setAutoCommit(final boolean autoCommit) throws SQLException {
    // Changing auto-commit persists on the delegate across calls, because close here never resets
    // or ends the connection.
    delegate.setAutoCommit(autoCommit);
  }

  @Override
  public final void setCatalog(final String catalog) throws SQLException {
    delegate.setCatalog(catalog);
  }

  @Override
  public final void setClientInfo(final Properties properties) throws SQLClientInfoException {
    delegate.setClientInfo(properties);
  }

  @Override
  public final void setClientInfo(final String name, final String value) throws SQLClientInfoException {
    delegate.setClientInfo(name, value);
  }

  @Override
  public final void setHoldability(final int holdability) throws SQLException {
    delegate.setHoldability(holdability);
  }

  @Override
  public final void setReadOnly(final boolean readOnly) throws SQLException {
    delegate.setReadOnly(readOnly);
  }

  @Override
  public final Savepoint setSavepoint() throws SQLException {
    // Savepoints are the delegate's own objects and must be passed back to rollback or
    // releaseSavepoint on this same connection.
    return delegate.setSavepoint();
  }

  @Override
  public final Savepoint setSavepoint(final String name) throws SQLException {
    return delegate.setSavepoint(name);
  }

  @Override
  public final void setTransactionIsolation(final int level) throws SQLException {
    delegate.setTransactionIsolation(level);
  }

  @Override
  public final void setTypeMap(final Map map) throws SQLException {
    delegate.setTypeMap(map);
  }

  /**
   * Answers for the delegate, so asking about DelegatingConnection itself depends entirely on the
   * driver's connection class.
   */
  @Override
  public final boolean isWrapperFor(final Class iface) throws SQLException {
    return delegate.isWrapperFor(iface);
  }

  @Override
  public final Object unwrap(final Class iface) throws SQLException {
    // Unwrapping goes to the driver connection; the result never includes this wrapper.
    return delegate.unwrap(iface);
  }
}

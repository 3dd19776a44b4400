/*
 * Runs SQL with positional parameters through a DataSource and turns SQLException into
 * DatabaseException with the query text attached. Every call goes withConnection, then
 * executeStatement, which prepares and binds a statement with generated keys requested and hands
 * it to a callback. query walks the result set and feeds each row to a RowHandler, and the list,
 * map and single-value helpers are built on it. Execution time is logged at debug level, with
 * arguments written into the SQL text for log and error messages only.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class JdbcTemplate {
  private static final int ZERO = 0;
  private static        Logger log  = Logger.getLogger(JdbcTemplate.class);

  /**
   * Null after the no-arg constructor; it must be set before any query, because withConnection
   * calls it directly.
   */
  private       DataSource dataSource;

  public JdbcTemplate (){
    this(null);
  }

  public JdbcTemplate(final DataSource dataSource) {
    this.dataSource = dataSource;
  }

  private void setDataSource(final DataSource dataSource) {
    if (this.dataSource != null) {
      throw new IllegalArgumentException("Connection already set");
    }

    this.dataSource = dataSource;
  }

  public final int queryForInt(final String sql,
                               final Object... args) {
    // Takes the first column of the first row and converts it. For example, a count returned as
    // Long 5 becomes Integer 5, and a String "7" is parsed to 7.
    return (Integer) toNumber(queryForObject(sql, args), Integer.class);
  }

  private static void closeQuietly(final ResultSet rs) {
    if (rs == null) {
      return;
    }

    try {
      rs.close();
    }
    catch (final Exception e) {
      log.warn("Exception when closing resultset: " + e.getMessage(), e);
    }
  }

  private Long queryForLong(final String sql,
                            final Object... args) {
    return (Long) toNumber(queryForObject(sql, args), Long.class);
  }

  /**
   * Returns the first column of the first row; a row whose first value is SQL NULL yields null,
   * while no rows at all throws.
   */
  public final Object queryForObject(final String sql,
                                     final Object... args) {
    final Map result = queryForMap(sql, args);
    if (result == null) {
      throw wrapMessageWithQuery("No row returned", sql, args);
    }

    final Iterator<Object> iterator = result.values().iterator();
    if (iterator.hasNext()) {
      return iterator.next();
    }

    throw wrapMessageWithQuery("No row returned", sql, args);
  }

  private Map queryForMap(final String sql,
                          final Object... args) {
    // Reads every row into memory even though only the first is kept.
    final List<Map> rows = queryForList(sql, args);
    if (rows.isEmpty()) {
      return null;
    }

    return rows.get(0);
  }

  public final List queryForList(final String sql,
                                 final Object... args) {
    final List<Map> result = new ArrayList<>();
    query(sql, (rs, rowNum) -> {
      // Keys are column labels in column order; duplicate labels, such as two columns both named
      // "id", keep only the later value.
      final LinkedHashMap values = new LinkedHashMap<>();
      final ResultSetMetaData metaData = rs.getMetaData();
      for (int i = 1; i <= metaData.getColumnCount(); i++) {
        values.put(metaData.getColumnLabel(i), rs.getObject(i));
      }
      result.add(values);
    }, args);

    return result;
  }

  /**
   * The finally logs even when the task throws, so failed queries get timed too.
   */
  protected static Object executeTimed(final SqlTask query, final String sql, final Object... args) throws SQLException {
    long startTime = System.currentTimeMillis();
    try {
      return query.doTask();
    } finally {
      final long elapsedTime = System.currentTimeMillis() - startTime;
      // Skips negative durations, which happen if the wall clock steps backwards during the query.
      if (log.isDebugEnabled() && elapsedTime >= 0) {
        log.debug(elapsedTime + " ms: " + formatQuery(sql, args));
      }
    }
  }

  public final int update(final String sql,
                          final Object... args) {
    final List<Integer> result = new ArrayList<>();
    executeStatement(sql, statement -> {
      // execute returns true only for a result set, which is rejected here; an update count is
      // expected.
      if (((Boolean) executeTimed(statement::execute, sql, args))) {
        throw wrapMessageWithQuery("Query returned a resultset when it should have been an update", sql, args);
      }

      result.add(statement.getUpdateCount());
    }, args);

    // The callback runs once per statement, so the list holds exactly one count when no exception
    // was thrown.
    return result.get(0);
  }

  public final Object insertAndReturnKey(final String sql,
                                         final Object... args) {
    final List result = new ArrayList<>();
    executeStatement(sql, statement -> {
      if ((Boolean) executeTimed(statement::execute, sql, args)) {
        throw wrapMessageWithQuery("Query returned a resultset when it should have been an insert", sql, args);
      }

      ResultSet rs = null;
      try {
        rs = statement.getGeneratedKeys();
        // Only the first column of the first generated-key row is kept; for a multi-row insert the
        // later keys are dropped.
        if (rs.next()) {
          result.add(rs.getObject(1));
        }
      } finally {
        closeQuietly(rs);
      }
    }, args);

    if (result.isEmpty()) {
      return null;
    }

    return result.get(0);
  }

  public final void query(final String sql,
                          final RowHandler handler,
                          final Object... args) {
    executeStatement(sql, statement -> {
      ResultSet rs = null;
      try {
        rs = (ResultSet) executeTimed(statement::executeQuery, sql, args);
        // Row numbers passed to the handler start at 0 and go up by one per row.
        int rowNum = ZERO;
        while (rs.next()) {
          handler.handle(rs, rowNum);
          rowNum++;
        }
      } finally {
        closeQuietly(rs);
      }
    }, args);
  }

  public final List queryWithMapper(final String sql,
                                    final Object[] args,
                                    final RowMapper mapper) {
    final List<Object> result = new ArrayList<>();
    // Mapped objects are collected in result-set order, including nulls a mapper returns.
    query(sql, (rs, rowNum) -> result.add(mapper.mapRow(rs, rowNum)), args);

    return result;
  }

  public final Object queryForObjectWithMapper(final String sql,
                                               final Object[] args,
                                               final RowMapper mapper) {
    final List result = queryWithMapper(sql, args, mapper);
    // An empty result gives null here, unlike queryForObject, which throws.
    if (result.isEmpty()) {
      return null;
    }

    return result.get(0);
  }

  private void executeStatement(final String sql,
                                final StatementCallback callback,
                                final Object[] args) {
    // Order is prepare, then callback, then close. SQLExceptions from either step get the
    // formatted query appended, and a failure to close the statement is only logged.
    withConnection(connection -> {
      PreparedStatement statement = null;
      try {
        try {
          statement = prepareStatement(connection, sql, args);
          callback.handle(statement);
        } catch (final SQLException e) {
          throw new DatabaseException(e.getMessage() + " - query: " + formatQuery(sql, args), e);
        }
      } finally {
        try {
          if (statement != null) {
            statement.close();
          }
        }
        catch (final SQLException e) {
          log.warn("Failed to close statement: " + e.getMessage(), e);
        }
      }
    });
  }

  public final void withConnection(final ConnectionCallback callback) {
    Connection connection = null;
    try {
      try {
        // The connection is closed after every callback whenever it doesn't report closed; with
        // DriverDataSource that close is a no-op, so the shared connection survives.
        connection = dataSource.getConnection();
        callback.doInConnection(connection);
      } catch (final SQLException e) {
        throw wrapException(e);
      }
    } finally {
      try {
        if (connection != null && !connection.isClosed()) {
          connection.close();
        }
      }
      catch (final Exception e) {
        log.warn("Failed to close connection: " + e.getMessage(), e);
      }
    }
  }

  private static Map rowToMap(final ResultSet rs) throws SQLException {
    final LinkedHashMap values = new LinkedHashMap<>();
    final ResultSetMetaData metaData = rs.getMetaData();
    for (int i = 1; i <= metaData.getColumnCount(); i++) {
      values.put(metaData.getColumnLabel(i), rs.getObject(i));
    }
    return values;
  }

  private static PreparedStatement prepareStatement(final Connection connection,
                                                    final String sql,
                                                    final Object ... args) throws SQLException {
    // Generated keys are requested for every statement, so insertAndReturnKey works without a
    // separate prepare path.
    final PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    try {
      for(int k=0; k<args.length;k++) {
        final Object param = args[k];
        // JDBC parameter positions are 1-based: args[0] binds to the first question mark.
        final int i = k + 1;
        if (param instanceof Integer) {
          statement.setInt(i, (int) param);
        } else       if (param instanceof Long) {
          statement.setLong(i, (long) param);
        } else if (param instanceof Double) {
          statement.setDouble(i, (double) param);
        } else if (param instanceof Date) {
          // Any Date, including java.sql.Date, is bound as a Timestamp built from its millisecond
          // time, which keeps the time of day.
          statement.setTimestamp(i, new Timestamp(((Date) param).getTime()));
        }
        else if (param == null) {
          // A null argument is bound as VARCHAR NULL, since its intended type is not known.
          statement.setNull(i, Types.VARCHAR);
        }
        else {
          // Anything else is bound as its string form; for example, Boolean true becomes "true"
          // and a BigDecimal its decimal text.
          statement.setString(i, String.valueOf(param));
        }
      }
    } catch (final SQLException | RuntimeException e) {
      // Closes the half-bound statement before rethrowing, because executeStatement never receives
      // it to close.
      statement.close();
      throw e;
    }

    return statement;
  }

  private static void setParameter(final PreparedStatement statement,
                                   final int i,
                                   final Object param) throws SQLException {
    if (param instanceof Integer) {
      statement.setInt(i, (int) param);
    } else       if (param instanceof Long) {
      statement.setLong(i, (long) param);
    } else if (param instanceof Double) {
      statement.setDouble(i, (double) param);
    } else if (param instanceof Date) {
      statement.setTimestamp(i, new Timestamp(((Date) param).getTime()));
    }
    else if (param == null) {
      statement.setNull(i, Types.VARCHAR);
    }else {
      statement.setString(i, String.valueOf(param));
    }
  }

  /**
   * Numbers are converted directly; anything else is parsed from its toString.
   */
  public static Number toNumber(final Object in, final Class targetClass) {
    if (in instanceof Number) {
      return convertNumber((Number) in, targetClass);
    }

    return parseNumber(in.toString(), targetClass);
  }

  private static Number parseNumber(final String string, final Class targetClass) {
    if (targetClass.equals(Integer.class)) {
      return Integer.valueOf(string);
    }
    else if (targetClass.equals(Long.class)) {
      return Long.valueOf(string);
    }
    else if (targetClass.equals(BigInteger.class)) {
      return new BigInteger(string);
    }
    else if (targetClass.equals(Float.class)) {
      return Float.valueOf(string);
    }
    else if (targetClass.equals(Double.class)) {
      return Double.valueOf(string);
    }
    else if (targetClass.equals(BigDecimal.class)) {
      return new BigDecimal(string);
    }
    else {
      throw new IllegalArgumentException("Cant convert a String to a " + targetClass);
    }
  }

  private static Number convertNumber(final Number number, final Class targetClass) {
    // Already the target type, so it is returned as is.
    if (targetClass.isInstance(number)) {
      return number;
    }

    if (targetClass.equals(Integer.class)) {
      // Narrows by truncation: Long 3000000000 becomes Integer -1294967296.
      return number.intValue();
    }
    else if (targetClass.equals(Long.class)) {
      return number.longValue();
    }
    else if (targetClass.equals(BigInteger.class)) {
      return BigInteger.valueOf(number.longValue());
    }
    else if (targetClass.equals(Float.class)) {
      return number.floatValue();
    }
    else if (targetClass.equals(Double.class)) {
      return number.doubleValue();
    }
    else if (targetClass.equals(BigDecimal.class)) {
      // Going through toString keeps the decimal text: Double 0.1 becomes BigDecimal 0.1 rather
      // than its exact binary expansion.
      return new BigDecimal(number.toString());
    }
    else {
      throw new IllegalArgumentException("Cant convert a " + number.getClass() + " to a " + targetClass);
    }
  }

  private static DatabaseException wrapException(final SQLException e) {
    return new DatabaseException(e.getMessage(), e);
  }

  private static DatabaseException wrapExceptionWithQuery(final SQLException e, final String sql,
                                                         final Object... args) {
    return new DatabaseException(e.getMessage() + " - query: " + formatQuery(sql, args), e);
  }

  private static DatabaseException wrapMessageWithQuery(final String message, final String sql,
                                                        final Object... args) {
    return new DatabaseException(message + " - query: " + formatQuery(sql, args));
  }

  /**
   * Builds readable SQL by putting each argument after the text before its placeholder. "a=? AND
   * b=?" with args 5 and O'Neil splits into two pieces and gives "a=5 AND b='O\'Neil'". Extra args
   * are dropped, and placeholders beyond the args stay blank.
   */
  private static String formatQuery(final String sql, final Object[] args) {
    final StringBuilder text = new StringBuilder();

    final String[] pieces = sql.split("\\?");
    for (int i = 0; i < pieces.length; i++) {
      text.append(pieces[i]);
      if (i >= args.length) {
        continue;
      }

      if (args[i] == null) {
        text.append("NULL");
      }
      else if (args[i] instanceof Number || args[i] instanceof Boolean) {
        text.append(String.valueOf(args[i]));
      }
      else if (args[i] instanceof Date) {
        text.append("'");
        text.append(new Timestamp(((Date) args[i]).getTime()));
        text.append("'");
      }
      else {
        text.append("'");
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added for a quote would itself be doubled.
        text.append(String.valueOf(args[i]).replace("\\", "\\\\").replace("'", "\\'"));
        text.append("'");
      }
    }

    return text.toString();
  }
}

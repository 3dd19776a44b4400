/*
 * Builds an H2 connection pool for a named database inside a directory. When DataFormatUpgrader
 * reports an upgrade is needed, it calls removeBlobIndex and then upgrade with the same URL and
 * properties before the pool exists. It then opens and closes one connection so that open failures
 * show up now rather than on first use. Lock-type failures become DatabaseLockedException, and
 * every other failure is rethrown unchanged through rethrow, even though createPool declares no
 * checked exceptions.
 */
package unnamed;

import java.io.File;
import java.sql.Connection;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.h2.api.ErrorCode;
import org.h2.jdbc.JdbcSQLException;
import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.jdbcx.JdbcDataSource;

public class ConnectionPoolFactory {
  private static final Logger logger = Logger.getLogger(ConnectionPoolFactory.class);

  public static JdbcConnectionPool createPool(final File file, final String dbName) {
    try {
      JdbcDataSource source = new JdbcDataSource();
      source.setUser("sa");
      source.setPassword("magic");
      // The directory path is made absolute, so a relative File resolves against the working
      // directory at call time; the text after the semicolons holds H2 connection settings.
      String url = "jdbc:h2:" + file.getAbsolutePath() + "/" + dbName + ";TRACE_LEVEL_FILE=4;MAX_LOG_SIZE=4;CACHE_SIZE=131072";
      source.setURL(url);

      // The upgrade helpers take a URL rather than the data source, so the same credentials are
      // repeated here as Properties.
      Properties properties = new Properties();
      properties.setProperty("user", "sa");
      properties.setProperty("password", "magic");
      if (DataFormatUpgrader.isUpgradeRequired(url, properties)) {
        logger.info("Data format upgrade of db file is required, removing blob index");
        DataFormatUpgrader.removeBlobIndex(url, properties);
        logger.info("Performing data format upgrade");
        DataFormatUpgrader.upgrade(url, properties);
        logger.info("Data format upgrade complete");
      }

      JdbcConnectionPool pool = JdbcConnectionPool.create(source);
      Connection connection = null;
      try {
        connection = pool.getConnection();
      } catch (JdbcSQLException e) {
        // Both H2 codes map to DatabaseLockedException, which is checked yet escapes createPool
        // through rethrow; any other SQL error is rethrown as is.
        if (e.getErrorCode() == ErrorCode.DATABASE_ALREADY_OPEN_1
                || e.getErrorCode() == ErrorCode.ERROR_OPENING_DATABASE_1) {
          throw new DatabaseLockedException();
        }
        throw e;
      } finally {
        try {
          if (connection != null) {
            connection.close();
          }
        } catch (Exception e) {
          // A failed close is only logged, so it cannot replace the returned pool or an exception
          // already in flight.
          logger.debug("Failed to close connection - " + e.getMessage(), e);
        }
      }
      return pool;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

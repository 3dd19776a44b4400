/*
 * Brings a database schema forward one step at a time using SQL scripts from the classpath.
 * getVersion reads a version row from a _VERSION table in the given catalog and schema and treats
 * a missing table as version 0. upgrade repeatedly looks up the script for the current version,
 * runs it through H2's RunScript on a fresh connection, and reads the version again. It stops as
 * soon as no script exists for the version it reads.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.h2.tools.RunScript;

public final class SchemaUpgrader {
  private final Logger logger = Logger.getLogger(getClass());
  private DataSource dataSource;
  private String scriptPrefix = "";
  private String catalog = "";
  private String schema = "";

  public SchemaUpgrader(String catalog, String schema, String scriptPrefix, DataSource dataSource) {
    this.catalog = catalog;
    this.schema = schema;
    this.scriptPrefix = scriptPrefix;
    this.dataSource = dataSource;
  }

  public SchemaUpgrader() {
  }

  private void setSchema(final String schema) {
    this.schema = schema;
  }

  private void setCatalog(final String catalog) {
    this.catalog = catalog;
  }

  private void setScriptPrefix(final String scriptPrefix) {
    this.scriptPrefix = scriptPrefix;
  }

  private void setDataSource(final DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public final void upgrade() {
    try {
      int currentVersion = getVersion();
      // The starting version is kept aside for the final log; for example, starting at 2 and
      // running 2_TO_3, 3_TO_4 and 4_TO_5 logs "Upgraded from 2 to 5".
      int initialVersion = getVersion();
      logger.debug("Current version is " + currentVersion);

      while (hasUpgradeScript(currentVersion)) {
        logger.debug("Upgrading from version " + currentVersion);
        runScript(getScriptName(currentVersion));
        // The version is read again from the database rather than incremented, so a script can
        // move it by several steps, and a script that leaves it unchanged is looked up and run
        // again.
        currentVersion = getVersion();
        logger.debug("Current version is " + currentVersion);
      }

      if (initialVersion != currentVersion) {
        logger.info("Upgraded from " + initialVersion + " to " + currentVersion);
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Any failure, checked or not, escapes through rethrow; the connection is closed in finally
   * before the reader and stream.
   */
  private void runScript(final String scriptName) {
    try {
      logger.debug("Running script " + scriptName);
      Connection connection = null;
      InputStream stream = null;
      InputStreamReader reader = null;
      try {
        connection = dataSource.getConnection();
        stream = getClass().getClassLoader().getResourceAsStream(scriptName);
        if (stream == null) {
          throw new SQLException("Could not find stream");
        }
        reader = new InputStreamReader(stream);
        RunScript.execute(connection, new InputStreamReader(stream));
      } catch (SQLException e) {
        // The SQLException is rewrapped to add the script name to the message, and the original is
        // kept as the cause.
        throw new SQLException("Failed to run script " + scriptName + ": " + e.getMessage(), e);
      } finally {
        if (connection != null) {
          connection.close();
        }
        if (reader != null) {
          try {
            reader.close();
            stream.close();
          } catch (IOException e) {
            // do nothing.
          }
        }
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Tests existence by opening the resource and closing it at once; the class loader resolves the
   * name from the classpath root, so it takes no leading slash.
   */
  private boolean hasUpgradeScript(final int version) {
    String scriptName = getScriptName(version);
    InputStream stream = null;
    try {
      stream = getClass().getClassLoader().getResourceAsStream(scriptName);
      logger.debug("Checking for upgrade script " + scriptName);
      return (stream != null);
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          // do nothing
        }
      }
    }
  }

  private String getScriptName(final int version) {
    // For example, prefix "db/up_" and version 3 give "db/up_3_TO_4.sql".
    return scriptPrefix + version + "_TO_" + (version + 1) + ".sql";
  }

  public final int getVersion() throws SQLException {
    try {
      // H2 stores unquoted identifiers in upper case, so the literal _VERSION matches a table
      // created as _version.
      int versionTableCount = new JdbcTemplate(dataSource).
              queryForInt("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_CATALOG=? AND TABLE_SCHEMA=? AND TABLE_NAME='_VERSION'",
                      catalog, schema);
      if (versionTableCount == 0) {
        return 0;
      } else {
        // This query is not qualified by catalog or schema, so it reads _version from the
        // connection's current schema.
        return new JdbcTemplate(dataSource).queryForInt("SELECT version FROM _version");
      }
    } catch (DatabaseException ex) {
      // Returns the wrapped SQLException as the declared checked exception; an error of the
      // template itself (such as "No row returned") has none.
      throw ex.getCause() instanceof SQLException ? (SQLException) ex.getCause() : new SQLException(ex.getMessage(), ex);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

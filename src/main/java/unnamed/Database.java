/*
 * Holds the one DataSource shared by all queries and hands out a new JdbcTemplate over it on each
 * call. The query example and enabled status variable stores are created on first request and kept
 * in static fields, and setDataSource also creates the example store and points it at the new
 * source. Range deletion, full wipes and cache flushing fan out to the table singletons. Every
 * database step is skipped while no data source has been set.
 */
package unnamed;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Database connection manager and utility class.
 * 
 */
public class Database {
  private static final Logger LOG = Logger.getLogger(Database.class);

  /** Lazily created enabled status variable store. */
  private static StatusVarEnabledDao statusVarEnabledDao = null;

  /** Query example store. */
  private static QueryExampleDao queryExamples = null;

  /** Data source used for all queries. */
  private static DataSource dataSource = null;

  public static DataSource getDataSource() {
    return dataSource;
  }

  /**
   * Creates a query runner object.
   * 
   * @return a new JDBC query runner.
   */
  public static JdbcTemplate createRunner() {
    // Callers that run several statements can reuse one returned template, as the wipe routines
    // do.
    return new JdbcTemplate(dataSource);
  }

  public static QueryExampleDao getQueryExamples() {
    // Created on the first call and reused afterwards, and setDataSource relies on this to have
    // the store exist before wiring it.
    if (queryExamples == null) {
      queryExamples = new QueryExampleDao();
    }
    return queryExamples;
  }

  public static StatusVarEnabledDao getStatusVarEnabledDao() {
    if (statusVarEnabledDao == null) {
      statusVarEnabledDao = new StatusVarEnabledDao();
    }
    return statusVarEnabledDao;
  }

  private static void truncateAllTables() {
    LOG.debug("Deleting all data...");
    // Every statement here is skipped when no data source is set. Each truncated table's identity
    // column is restarted at 1, so new rows are numbered from 1 again.
    if (dataSource != null) {
      final JdbcTemplate runner = createRunner();
      runner.update("TRUNCATE TABLE log_item");
      runner.update("ALTER TABLE log_item ALTER COLUMN log_item_id RESTART WITH 1");
      SchemaTable.INSTANCE.resetIdSequence();
      UserTable.INSTANCE.resetIdSequence();
      CommandDao.INSTANCE.resetIdSequence();
      QueryTable.INSTANCE.resetIdSequence();
      HostTable.INSTANCE.resetIdSequence();
      // The state table is cleared through deleteByStateId rather than an id-sequence reset.
      StateTable.INSTANCE.deleteByStateId();
      TableTable.INSTANCE.resetIdSequence();
      final JdbcTemplate runner1 = createRunner();
      runner1.update("TRUNCATE TABLE slow_query");
      runner1.update("ALTER TABLE slow_query ALTER COLUMN slow_query_id RESTART WITH 1");
      CustomItemDao.truncateValues();
      CustomItemDao.INSTANCE.resetIdSequence();
      // The example tables are cleared only if the example store exists, which setDataSource
      // ensures.
      if (queryExamples != null) {
        final QueryExampleDao examples = queryExamples;
        examples.jdbcTemplate.update("TRUNCATE TABLE query_example");
        examples.jdbcTemplate.update("ALTER TABLE query_example ALTER COLUMN query_example_id RESTART WITH 1");
        examples.jdbcTemplate.update("TRUNCATE TABLE slowest_query_example");
      }
      final JdbcTemplate runner2 = createRunner();
      runner2.update("TRUNCATE TABLE open_table_snapshot");
      runner2.update("ALTER TABLE open_table_snapshot ALTER COLUMN id RESTART WITH 1");
    }
  }

  /**
   * Purges all cached data inclusive from and to date.
   */
  public static void deleteRange(final DateRange range) {
    LOG.debug("Deleting range " + range + "...");
    if (dataSource != null) {
      CustomItemDao.deleteValuesBetween(range);
      if (queryExamples != null) {
        // deleteUnusedExamples receives the same range, and it runs only if the example store
        // exists.
        queryExamples.deleteUnusedExamples(range);
      }
      // slow_query is filtered on start_time and the other tables on created, and all three use
      // inclusive BETWEEN.
      createRunner().update("DELETE FROM slow_query WHERE start_time BETWEEN ? AND ?", range.start, range.end);
      createRunner().update("DELETE FROM log_item WHERE created BETWEEN ? AND ?", range.start, range.end);
      createRunner().update("DELETE FROM open_table_snapshot WHERE created BETWEEN ? AND ?", range.start, range.end);
      // CHECKPOINT asks H2 to write its pending changes to disk after the deletes.
      checkpoint();
    }
  }

  private static void checkpoint() {
    if (dataSource != null) {
      new JdbcTemplate(dataSource).update("CHECKPOINT");
    }
  }

  /**
   * Empties only in-memory caches and providers and touches no database rows, so it works without
   * a data source.
   */
  public static void flushCaches() {
    LOG.debug("Flushing caches...");
    HostTable.INSTANCE.clearCache();
    UserTable.INSTANCE.clearCache();
    SchemaTable.INSTANCE.clearCache();
    CommandDao.INSTANCE.clearCache();
    QueryTable.INSTANCE.clearCache();
    CustomItemDao.INSTANCE.clearCache();
    StateTable.INSTANCE.clearCache();
    TableTable.INSTANCE.clearCache();
    ProjectProperties.clearCache();
    ProviderRegistry.clearProviders();
  }

  /**
   * Sets the data source and points the query example store at it.
   */
  public static void setDataSource(final DataSource theDataSource) {
    // The data source is assigned first. getQueryExamples then creates the store if needed, and
    // the store's jdbcTemplate is rebuilt so later example queries use the new source.
    dataSource = theDataSource;
    final QueryExampleDao examples = getQueryExamples();
    examples.dataSource = theDataSource;
    examples.jdbcTemplate = new JdbcTemplate(examples.dataSource);
  }

  private static void resetAllData() {
    LOG.debug("Deleting all data...");
    if (dataSource != null) {
      final JdbcTemplate runner = Database.createRunner();
      runner.update("TRUNCATE TABLE log_item");
      runner.update("ALTER TABLE log_item ALTER COLUMN log_item_id RESTART WITH 1");
      SchemaTable.INSTANCE.resetIdSequence();
      UserTable.INSTANCE.resetIdSequence();
      CommandDao.INSTANCE.resetIdSequence();
      QueryTable.INSTANCE.resetIdSequence();
      HostTable.INSTANCE.resetIdSequence();
      // As in truncateAllTables, the state table is cleared rather than having its id sequence
      // reset.
      StateTable.INSTANCE.deleteByStateId();
      TableTable.INSTANCE.resetIdSequence();
      final JdbcTemplate runner1 = Database.createRunner();
      runner1.update("TRUNCATE TABLE slow_query");
      runner1.update("ALTER TABLE slow_query ALTER COLUMN slow_query_id RESTART WITH 1");
      CustomItemDao.truncateValues();
      CustomItemDao.INSTANCE.resetIdSequence();
      if (queryExamples != null) {
        final QueryExampleDao examples = queryExamples;
        examples.jdbcTemplate.update("TRUNCATE TABLE query_example");
        examples.jdbcTemplate.update("ALTER TABLE query_example ALTER COLUMN query_example_id RESTART WITH 1");
        examples.jdbcTemplate.update("TRUNCATE TABLE slowest_query_example");
      }
      final JdbcTemplate runner2 = Database.createRunner();
      runner2.update("TRUNCATE TABLE open_table_snapshot");
      runner2.update("ALTER TABLE open_table_snapshot ALTER COLUMN id RESTART WITH 1");
    }
    // Runs outside the data source check, so in-memory caches are emptied even when no database is
    // set.
    Database.flushCaches();
  }

}

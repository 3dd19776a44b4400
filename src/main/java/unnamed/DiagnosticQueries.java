/*
 * Runs diagnostic queries against a MySQL server through information_schema: the largest tables by
 * data plus index size, and the InnoDB transactions that have locked or modified rows. Each query
 * method opens its own data source through MetricValue.resolveConnection(null) and closes it in a
 * finally block, so the connection is released even when a query throws. The transaction query
 * picks one of two SQL forms from the server version and the statement-history settings. Instances
 * simply hold a server, a total size and a sample time.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public final class DiagnosticQueries {
    public CustomItem server;
    public double totalSize;
    public Date sampledAt;

    public DiagnosticQueries() {
    }

    /**
     * Returns up to 200 TableSize entries, largest first, each named "schema.table". If
     * data_length + index_length is NULL, getLong reads it as 0.
     */
    public static List listLargestTables() {
        String sql = "SELECT table_schema, table_name, (data_length + index_length) AS total_size FROM information_schema.tables ORDER BY total_size DESC LIMIT ?";
        Object[] args = new Object[] { Integer.valueOf(200) };

        DriverDataSource dataSource = MetricValue.resolveConnection(null);
        try {
            JdbcTemplate jt = new JdbcTemplate(dataSource);
            List entries = jt.queryWithMapper(sql, 
                    args, 
                    (rs, rowNum) -> {
                        String qualifiedName = rs.getString("table_schema") + "." + rs.getString("table_name");
                        long totalSize = rs.getLong("total_size");
                        return new TableSize(qualifiedName, totalSize);
                    }
                );
            return entries;
        } finally {
            dataSource.closeConnection();
        }
    }

    /**
     * Uses the same kind of connection as the queries, wrapped in a MariaDbSession to read the
     * version.
     */
    private static VersionNumber fetchServerVersion() {
        DriverDataSource dataSource = MetricValue.resolveConnection(null);
        try {
            return ConnectionTester.fetchServerVersion(new MariaDbSession(dataSource));
        } finally {
            dataSource.closeConnection();
        }
    }

    /**
     * Returns up to 100 transactions with rows locked or modified, ordered by duration, shortest
     * first. From 5.6.0 it joins performance_schema threads and current statements to get the SQL
     * text. For older servers, or when any events_statements_history variable is 0 or less, it
     * falls back to the processlist join.
     */
    public static List listInnodbLocks() {
        String sql52 = "SELECT t.trx_id, t.trx_mysql_thread_id,TIME_TO_SEC(TIMEDIFF(now(), t.trx_started)) AS duration, t.trx_rows_locked, t.trx_rows_modified, p.user, p.host, p.db, p.command, p.state, p.info  FROM information_schema.innodb_trx t LEFT JOIN information_schema.processlist p  ON (t.trx_mysql_thread_id = p.id) WHERE trx_rows_locked > 0 OR trx_rows_modified > 0 ORDER BY duration LIMIT ?";
        String sql56 = "SELECT t.trx_id, t.trx_mysql_thread_id,TIME_TO_SEC(TIMEDIFF(now(), t.trx_started)) AS duration, t.trx_rows_locked, t.trx_rows_modified, threads.processlist_db, threads.processlist_host, threads.processlist_user, esc.sql_text FROM information_schema.innodb_trx t JOIN performance_schema.threads threads ON (threads.processlist_id = t.trx_mysql_thread_id) JOIN performance_schema.events_statements_current esc ON (threads.thread_id = esc.thread_id) WHERE trx_rows_locked > 0 OR trx_rows_modified > 0 ORDER BY duration LIMIT ?";

        DriverDataSource dataSource = MetricValue.resolveConnection(null);
        try {
            JdbcTemplate jt = new JdbcTemplate(dataSource);

            boolean is56 = false;
            VersionNumber ver = ConnectionTester.fetchServerVersion(jt);
            if (ver.compareWith("5.6.0") >= 0) {
                is56 = true;

                // the performance schema query needs statement history enabled
                List<Integer> vals = jt.queryWithMapper("SHOW GLOBAL variables LIKE '%events_statements_history%'", new 
                        Object[0], 
                        (rs, rowNum) -> Integer.valueOf(rs.getInt("value"))
                    );
                for (Integer val : vals) {
                    if (val.intValue() <= 0) {
                        is56 = false;
                        break;
                    }
                }
            }

            // Both branches build InnodbTransaction with the same argument order. The processlist
            // form fills the text argument from info, and the newer form fills it from sql_text.
            if (!is56) {
                return jt.queryWithMapper(sql52, new Object[] { Integer.valueOf(100) }, 
                        (rs, rowNum) -> new InnodbTransaction(rs.getLong("trx_id"), rs.getString("user"), rs.getString("host"), rs.getString("db"), rs.getLong("trx_mysql_thread_id"), rs.getLong("duration"), rs.getLong("trx_rows_locked"), rs.getInt("trx_rows_modified"), rs.getString("info"))
                    );
            }

            return jt.queryWithMapper(sql56, new Object[] { Integer.valueOf(100) }, 
                    (rs, rowNum) -> new InnodbTransaction(rs.getLong("trx_id"), rs.getString("processlist_user"), rs.getString("processlist_host"), rs.getString("processlist_db"), rs.getLong("trx_mysql_thread_id"), rs.getLong("duration"), rs.getLong("trx_rows_locked"), rs.getInt("trx_rows_modified"), rs.getString("sql_text"))
                );
        } finally {
            dataSource.closeConnection();
        }
    }

    /**
     * Returns true for any version that compares at or above "5.6.0", for example "5.7.30" or
     * "8.0.1".
     */
    private static boolean isMysql56OrLater() {
        VersionNumber ver = fetchServerVersion();
        if (ver.compareWith("5.6.0") >= 0) {
            return true;
        }
        return false;
    }

    public DiagnosticQueries(CustomItem server, double totalSize, Date sampledAt) {
        this.server = server;
        this.totalSize = totalSize;
        this.sampledAt = sampledAt;
    }

    private Date getSampledAt() {
        return sampledAt;
    }

    private double getTotalSize() {
        return totalSize;
    }
}

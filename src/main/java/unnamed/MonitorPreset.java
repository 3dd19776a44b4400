/*
 * Contract every chart preset implements: a localized name and description, a registry key, and
 * the list of series names to plot for a date range. It also carries activation status codes and
 * string constants that name status variables and other series, and these are inherited by
 * implementors.
 */
package unnamed;

import java.util.List;

public interface MonitorPreset {
    /**
     * Status codes 1 and -1 to -4 match cases in LicenseClient.activateKey. That method also
     * treats -5 as wrong version, while STATUS_ERROR has no case there, so -100 would reach its
     * RuntimeException.
     */
    int STATUS_KEY_UNKNOWN = -1;
    int STATUS_KEY_ALREADY_USED = -2;
    int STATUS_SERVER_UNAVAILABLE = -3;
    int STATUS_WRONG_VERSION = -4;
    int STATUS_ERROR = -100;
    int STATUS_OK = 1;
    /**
     * The presets shown spell these names as string literals rather than referencing the
     * constants, so changing a value here does not change what they request.
     */
    String BYTES_RECEIVED = "Bytes_received";
    String BYTES_SENT = "Bytes_sent";
    String COM_STMT_EXECUTE = "Com_stmt_execute";
    String COM_COMMIT = "Com_commit";
    String COM_REPLACE = "Com_replace";
    String COM_DELETE = "Com_delete";
    String COM_UPDATE = "Com_update";
    String COM_INSERT = "Com_insert";
    String COM_SELECT = "Com_select";
    String CREATED_TMP_DISK_TABLES = "Created_tmp_disk_tables";
    String CREATED_TMP_TABLES = "Created_tmp_tables";
    String FULL_TABLE_SCANS_PERCENTAGE = "Full table scans percentage";
    String INNODB_DATA_READ = "Innodb_data_read";
    String INNODB_DATA_WRITTEN = "Innodb_data_written";
    String INNODB_OS_LOG_WRITTEN = "Innodb_os_log_written";
    String HANDLER_COMMIT = "Handler_commit";
    String HANDLER_DELETE = "Handler_delete";
    String HANDLER_READ_FIRST = "Handler_read_first";
    String HANDLER_READ_KEY = "Handler_read_key";
    String HANDLER_READ_NEXT = "Handler_read_next";
    String HANDLER_READ_PREV = "Handler_read_prev";
    String HANDLER_READ_RND = "Handler_read_rnd";
    String HANDLER_READ_RND_NEXT = "Handler_read_rnd_next";
    String HANDLER_ROLLBACK = "Handler_rollback";
    String HANDLER_UPDATE = "Handler_update";
    String HANDLER_WRITE = "Handler_write";
    String INNODB_BUFFER_POOL_READ_REQUESTS = "Innodb_buffer_pool_read_requests";
    String INNODB_BUFFER_POOL_READS = "Innodb_buffer_pool_reads";
    String INNODB_CACHE_HIT_RATE = "Innodb cache hit rate";
    String INNODB_ROW_LOCK_CURRENT_WAITS = "Innodb_row_lock_current_waits";
    String KEY_READ_REQUESTS = "Key_read_requests";
    String KEY_READS = "Key_reads";
    String MYISAM_CACHE_HIT_RATE = "MyISAM cache hit rate";
    String PROF_COST_OPENTAB = "Prof cost opentab (threads)";
    String PROF_COST_PROCLIST = "Prof cost proclist (threads)";
    String PROF_COST_STATUS = "Prof cost status (threads)";
    String PROF_COST_TOTAL = "Prof cost total (threads)";
    String QCACHE_HIT_RATE = "QCache hit rate";
    String QCACHE_HITS = "Qcache_hits";
    String QCACHE_INSERTS = "Qcache_inserts";
    String QUESTIONS = "Questions";
    String SLAVE_IO_THREAD_LOAD = "Slave IO thread load";
    String SLAVE_SQL_THREAD_LOAD = "Slave SQL thread load";
    String SLAVES_CONNECTED = "Slaves connected";
    String SLAVES_READING = "Slaves reading";
    String SLOW_QUERIES_RUNNING = "Slow_queries_running";
    String STATE_LOCKED = "State Locked";
    String TABLE_LOCKS_WAITED = "Table_locks_waited";
    String TABLE_TOTAL_USAGE = "Table total usage";
    String TEMP_TABLES_DISK_PERCENTAGE = "Temp tables disk percentage";
    String THREADS_CONNECTED = "Threads_connected";
    String THREADS_RUNNING = "Threads_running";
    String THREADS_LOCKED = "Threads locked";

    String getName();

    String getDescription();

    /**
     * This key serves both as the PresetRegistry lookup key and, in AbstractPreset, as the middle
     * of the preset.<key>.name and preset.<key>.description message keys.
     */
    String getKey();

    /**
     * The presets here return NameToken lists. Only a preset that inspects data, such as
     * ConnectionsPreset, actually uses the date range.
     */
    List<NameToken> getVariables(DateRange dateRange);
}

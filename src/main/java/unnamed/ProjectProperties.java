/*
 * Reads and writes named settings stored as name/value rows in the project_property table, keeping
 * a static map of all rows in memory. Reads go through lookup, which loads the map on first use or
 * after clearCache sets it to null. Writes go through store, which merges the row and then patches
 * or reloads the map. persistToDatabase copies four AppSettings values into the table through a
 * given DataSource and leaves the map alone.
 */
package unnamed;

import java.util.HashMap;

import javax.sql.DataSource;

public final class ProjectProperties {
    private static final String SAMPLE_INTERVAL_MILLIS_KEY = "sample_interval_millis";
    private static final String SNAPSHOT_INTERVAL_MILLIS_KEY = "snapshot_interval_millis";
    private static final String SLOW_QUERY_THRESHOLD_MILLIS_KEY = "slow_query_threshold_millis";
    private static final String DATA_RETENTION_TIMEFRAME_KEY = "data_retention_timeframe";
    private static final String CONNECTION_NAME_KEY = "connection_name";
    /**
     * loadCache builds a local map and assigns it whole, so this field holds either null (not
     * loaded) or a fully read map.
     */
    private static volatile HashMap cache;

    private ProjectProperties() {}

    private static synchronized void loadCache() {
        final HashMap map = new HashMap();
        final JdbcTemplate jdbcTemplate = Database.createRunner();
        // If two rows share a name, the one read later overwrites the earlier one.
        jdbcTemplate.query("SELECT * FROM project_property", (rs, rowNum) -> {
            map.put(rs.getString("name"), rs.getString("value"));
        }, new Object[0]);
        cache = map;
    }

    public static synchronized void clearCache() {
        cache = null;
    }

    private static synchronized String lookup(final String key) {
        if (cache == null) {
            loadCache();
        }
        // Returns null when no row has the key; the bare Long.parseLong getters then throw
        // NumberFormatException.
        return (String) cache.get(key);
    }

    private static synchronized void store(final String key, final String value) {
        final String sql = "MERGE INTO project_property (value, name) VALUES (?, ?)";
        final Object[] params = { value, key };
        final JdbcTemplate jdbcTemplate = Database.createRunner();
        jdbcTemplate.update(sql, params);
        // An unloaded map is read fresh and so includes the row just merged; a loaded one gets
        // only this entry.
        if (cache == null) {
            loadCache();
        }
        else {
            cache.put(key, value);
        }
    }

    private static String getOrDefault(final String key, final String defaultValue) {
        final String value;
        if ((value = lookup(key)) == null) {
            return defaultValue;
        }
        return value;
    }

    public static String getConnectionName() {
        // A missing connection name reads as the empty string.
        return getOrDefault("connection_name", "");
    }

    public static void setConnectionName(final String name) {
        store("connection_name", name);
    }

    public static long getSnapshotIntervalMillis() {
        return Long.parseLong(lookup("snapshot_interval_millis"));
    }

    public static long getSampleIntervalMillis() {
        return Long.parseLong(lookup("sample_interval_millis"));
    }

    public static void setSampleIntervalMillis(final long millis) {
        store("sample_interval_millis", String.valueOf(millis));
    }

    public static void setSnapshotIntervalMillis(final long millis) {
        store("snapshot_interval_millis", String.valueOf(millis));
    }

    public static void setSlowQueryThresholdMillis(final long millis) {
        store("slow_query_threshold_millis", String.valueOf(millis));
    }

    public static long getSlowQueryThresholdMillis() {
        return Long.parseLong(lookup("slow_query_threshold_millis"));
    }

    public static long getDataRetentionTimeframe() {
        // A missing row falls back to 86400000 before parsing, so this getter does not throw when
        // the row is absent.
        return Long.parseLong(getOrDefault("data_retention_timeframe", "86400000"));
    }

    public static void setDataRetentionTimeframe(final long timeframe) {
        store("data_retention_timeframe", String.valueOf(timeframe));
    }

    public static void persistToDatabase(final DataSource dataSource) {
        final String sql = "MERGE INTO project_property (value, name) VALUES (?, ?)";
        final String[][] settings = { { "sample_interval_millis", String.valueOf(AppSettings.getSampleIntervalMillis()) }, { "snapshot_interval_millis", String.valueOf(AppSettings.getSnapshotIntervalMillis()) }, { "slow_query_threshold_millis", String.valueOf(AppSettings.getSlowQueryThresholdMillis()) }, { "data_retention_timeframe", String.valueOf(AppSettings.getDataRetentionTimeframe()) } };
        for (int i = 0; i < settings.length; ++i) {
            final String[] setting = settings[i];
            // parameters follow the column order (value, name)
            final Object[] params = { setting[1], setting[0] };
            // Rows go to the given DataSource, not Database.createRunner, and the static map is
            // untouched, so lookup can return older values until clearCache runs.
            new JdbcTemplate(dataSource).update(sql, params);
        }
    }
}

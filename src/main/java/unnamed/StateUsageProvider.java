package unnamed;

import javax.sql.DataSource;

/**
 * Builds a usage series for one state. It counts log_item rows with that state_id in the date
 * range, groups them into buckets one snapshot interval wide, and divides each count by the number
 * of samples per snapshot. The SQL and its bind values go to querySeries.
 */
public final class StateUsageProvider extends UsageSeriesProvider {

    public StateUsageProvider(DataSource dataSource, StateId state) {
        super(dataSource);
        this.state = state;
    }

    public final void populate(DateRange range, Handler handler) {
        long snapshotIntervalMillis = ProjectProperties.getSnapshotIntervalMillis();
        // With the presets this divides evenly, e.g. 5000 / 1000 gives 5 samples per period. The
        // int cast truncates any remainder.
        int samplesPerPeriod = (int) (snapshotIntervalMillis / ProjectProperties.getSampleIntervalMillis());

        // FLOOR(millis / interval) * interval moves each timestamp to its bucket start: with 5000
        // ms, 12345 becomes 10000. Dividing by samples per period gives the average count per
        // sample.
        final String sql = "SELECT FROM_MILLIS(FLOOR(TO_MILLIS(created) / ?) * ?) AS created, " + "CAST(COUNT(*) AS DOUBLE) / ? AS value " + "FROM log_item WHERE created BETWEEN ? AND ? AND " + "state_id = ? GROUP BY created ORDER BY 1";

        // The bind order follows the placeholders: interval twice, then the divisor, range start,
        // range end and state value.
        Object bindParams[] = new Object[] {
                Long.valueOf(snapshotIntervalMillis), Long.valueOf(snapshotIntervalMillis), Double.valueOf(samplesPerPeriod), range.start, range.end, state.value
        };

        querySeries(sql, bindParams, handler);
    }

    /**
     * This returns the same snapshot interval that populate uses as the bucket width.
     */
    public final long getIntervalMillis() {
        return ProjectProperties.getSnapshotIntervalMillis();
    }

    private StateId state;
}

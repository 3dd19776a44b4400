/*
 * Builds the series of open tables across all tables by summing open_count per snapshot time;
 * unlike the other query-backed providers it takes no item id.
 */
package unnamed;

import javax.sql.DataSource;

public final class TableTotalUsageProvider extends UsageSeriesProvider {

	public TableTotalUsageProvider(DataSource dataSource) {
		super(dataSource);
	}

	@Override
	public final long getIntervalMillis() {
		return ProjectProperties.getSnapshotIntervalMillis();
	}

	@Override
	public final void populate(DateRange dateRange, Handler handler) {
		String sql = "SELECT created, SUM(open_count) AS value FROM open_table_snapshot " +
				"WHERE created BETWEEN ? AND ? GROUP BY created ORDER BY 1";
		Object[] args = {dateRange.start, dateRange.end};
		querySeries(sql, args, handler);
	}
}

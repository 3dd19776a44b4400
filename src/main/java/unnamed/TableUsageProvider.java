/*
 * Reads one table's raw open_count rows on the snapshot interval as a series; no grouping is
 * applied, so every matching row reaches the handler.
 */
package unnamed;

import javax.sql.DataSource;

public final class TableUsageProvider extends UsageSeriesProvider {
	private TableRef table;

	public TableUsageProvider(DataSource dataSource, TableRef table) {
		super(dataSource);
		this.table = table;
	}

	@Override
	public final long getIntervalMillis() {
		return ProjectProperties.getSnapshotIntervalMillis();
	}

	@Override
	public final void populate(DateRange dateRange, Handler handler) {
		String sql =
				"SELECT created, open_count AS value FROM open_table_snapshot " +
						"WHERE table_id = ? AND created BETWEEN ? AND ? ORDER BY 1";
		// Parameters match the placeholders in order: table id, range start, range end.
		Object[] args = {table.id.tableId, dateRange.start, dateRange.end};
		querySeries(sql, args, handler);
	}
}

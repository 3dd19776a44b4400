/*
 * Builds a schema's open-table series by summing open_count over all its tables for each snapshot
 * time in the range.
 */
package unnamed;

import javax.sql.DataSource;

public final class SchemaUsageProvider extends UsageSeriesProvider {
	private SchemaRef schema;

	public SchemaUsageProvider(DataSource dataSource, SchemaRef schema) {
		super(dataSource);
		this.schema = schema;
	}

	@Override
	public final long getIntervalMillis() {
		return ProjectProperties.getSnapshotIntervalMillis();
	}

	@Override
	public final void populate(DateRange dateRange, Handler handler) {
		// Grouping by snapshot time gives one row per instant, which querySeries reads through the
		// created and value aliases.
		String sql =
				"SELECT ots.created AS created, SUM(ots.open_count) AS value " +
						"FROM open_table_snapshot ots " +
						"JOIN table_ t ON (ots.table_id = t.table_id) " +
						"WHERE t.schema_id = ? AND ots.created BETWEEN ? AND ? " +
						"GROUP BY ots.created ORDER BY 1";
		Object[] args = {schema.id.value, dateRange.start, dateRange.end};
		querySeries(sql, args, handler);
	}
}

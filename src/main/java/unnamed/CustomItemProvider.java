/*
 * Supplies the stored values of one custom item as a time series on the snapshot interval, reading
 * custom_item_value rows through querySeries.
 */
package unnamed;

import javax.sql.DataSource;

public final class CustomItemProvider extends UsageSeriesProvider {
	private final CustomItem provider;

	public CustomItemProvider(DataSource dataSource, CustomItem provider) {
		super(dataSource);
		this.provider = provider;
	}

	@Override
	public final long getIntervalMillis() {
		return ProjectProperties.getSnapshotIntervalMillis();
	}

	@Override
	public final void populate(DateRange dateRange, Handler handler) {
		String sql = "SELECT created, value FROM custom_item_value " +
				"WHERE custom_item_id = ? AND created BETWEEN ? AND ? " +
				"ORDER BY custom_item_id, created";
		// Parameters follow the placeholder order: the item id, then the inclusive BETWEEN bounds
		// of the range.
		Object[] args = {provider.id, dateRange.start, dateRange.end};
		querySeries(sql, args, handler);
	}
}

/*
 * Turns one host's log_item sample rows into a series by counting rows per snapshot-sized time
 * bucket and dividing by how many samples fit in a snapshot.
 */
package unnamed;

import javax.sql.DataSource;

public final class HostUsageProvider extends UsageSeriesProvider {
	private FileUtils host;

	public HostUsageProvider(DataSource dataSource, FileUtils host) {
		super(dataSource);
		this.host = host;
	}

	@Override
	public final long getIntervalMillis() {
		return ProjectProperties.getSnapshotIntervalMillis();
	}

	@Override
	public final void populate(DateRange dateRange, Handler handler) {
		long snapshot = ProjectProperties.getSnapshotIntervalMillis();
		// Integer division: a 60,000 ms snapshot over 1,000 ms samples gives 60, so a bucket with
		// 30 rows yields 0.5.
		int samplesPerSnapshot = (int) (snapshot / ProjectProperties.getSampleIntervalMillis());
		String sql =
				"SELECT FROM_MILLIS(FLOOR(TO_MILLIS(created) / ?) * ?) AS created, " +
						"CAST(COUNT(*) AS DOUBLE) / ? AS value FROM log_item " +
						"WHERE created BETWEEN ? AND ? AND host_id = ? " +
						"GROUP BY created ORDER BY 1";
		Object[] args = {snapshot, snapshot, (double) samplesPerSnapshot, dateRange.start, dateRange.end,
				host.value};
		querySeries(sql, args, handler);
	}
}

/*
 * Sends a uniform random value in [0, 5) to the handler every 100 ms from the range start through
 * its end, so a 1,000 ms range yields 11 updates.
 */
package unnamed;

import javax.sql.DataSource;

public final class RandomSeriesProvider extends UsageSeriesProvider {

	private RandomSeriesProvider(DataSource dataSource) {
		super(dataSource);
	}

	@Override
	public final long getIntervalMillis() {
		return 100;
	}

	@Override
	public final void populate(DateRange dateRange, Handler handler) {
		long begin = dateRange.start.getTime();
		long end = dateRange.end.getTime();
		double value;
		for (long i = begin; i <= end; i = i + 100) {
			value = 0 + (5 * Math.random());
			handler.update(i, value);
		}
	}
}

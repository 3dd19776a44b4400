/*
 * Provider with no data source that emits no values at a 1000 ms interval; buildSeries falls back
 * to it.
 */
package unnamed;

public final class EmptySeriesProvider extends UsageSeriesProvider {

	public EmptySeriesProvider() {
		super(null);
	}

	@Override
	public final long getIntervalMillis() {
		return 1000;
	}

	@Override
	public final void populate(DateRange dateRange, Handler handler) {
	}
}

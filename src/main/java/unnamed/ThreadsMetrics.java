package unnamed;

import java.util.List;

/**
 *
 * Default threads preset
 *
 */
public final class ThreadsMetrics extends AbstractPreset {
	
	/** To access this preset */
	private static String NAME = "Threads";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// The range is ignored; these three series are returned for any window.
		return NameToken.fromNames(
				"Threads_connected",
				"Threads_running",
				"Slow_queries_running");
	}
	
	/** @return name of this preset */
	@Override
	public final String getKey() {
		return ThreadsMetrics.NAME;
	}
}

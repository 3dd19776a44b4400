/*
 * Returns a fixed two-name series list and the preset key "Locks".
 */
package unnamed;

import java.util.List;

/**
 * Locks nametoken preset
 *
 */
public final class LocksMetrics extends AbstractPreset {
	
	/** Name of this preset */
	private static String NAME = "Locks";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// The range is ignored, so recorded data never changes this list.
		return NameToken.fromNames("Threads_running", "Threads locked");
	}
	
	@Override
	public final String getKey() {
		return LocksMetrics.NAME;
	}
}

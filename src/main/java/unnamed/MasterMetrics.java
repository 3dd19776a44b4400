/*
 * Returns a fixed two-name series list and the preset key "Master".
 */
package unnamed;

import java.util.List;

/**
 * Master server preset
 *
 */
public final class MasterMetrics extends AbstractPreset {
	
	/** Preset to choose */
	private static String NAME = "Master";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// The date range is unused; the tokens never depend on stored data.
		return NameToken.fromNames("Slaves connected", "Slaves reading");
	}
	
	@Override
	public final String getKey() {
		return MasterMetrics.NAME;
	}
}

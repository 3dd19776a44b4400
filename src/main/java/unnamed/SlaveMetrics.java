/*
 * Returns two fixed series names and the preset key "Slave".
 */
package unnamed;

import java.util.List;

/**
 * Slave server preset
 *
 */
public final class SlaveMetrics extends AbstractPreset {
	
	/** Name of this preset */
	private static String NAME = "Slave";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// The date range is ignored; no query is made for this preset.
		return NameToken.fromNames("Slave SQL thread load", "Slave IO thread load");
	}
	
	@Override
	public final String getKey() {
		return SlaveMetrics.NAME;
	}
}

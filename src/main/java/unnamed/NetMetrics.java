/*
 * Returns two fixed series names and the preset key "Net".
 */
package unnamed;

import java.util.List;

/**
 * Network traffic preset
 *
 */
public final class NetMetrics extends AbstractPreset {
	
	/** Preset to select */
	private static String NAME = "Net";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// The range argument plays no part; the list is always these two names.
		return NameToken.fromNames("Bytes_sent", "Bytes_received");
	}
	
	@Override
	public final String getKey() {
		return NetMetrics.NAME;
	}
}

package unnamed;

import java.util.List;

/**
 * Table scans preset
 *
 */
public final class ScansMetrics extends AbstractPreset {
	
	/** Name to access this preset */
	private static String NAME = "Scans";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// The range is ignored; one fixed series is returned for any window.
		return NameToken.fromNames("Full table scans percentage");
	}
	
	@Override
	public final String getKey() {
		return ScansMetrics.NAME;
	}
}

/*
 * Returns one fixed series name and the preset key "TempTables".
 */
package unnamed;

import java.util.List;

/**
 * Temptables preset
 *
 */
public final class TempTablesMetrics extends AbstractPreset {
	
	/** Preset name */
	private static String NAME = "TempTables";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// The range is unused, so the token never depends on stored data.
		return NameToken.fromNames("Temp tables disk percentage");
	}
	
	@Override
	public final String getKey() {
		return TempTablesMetrics.NAME;
	}
}

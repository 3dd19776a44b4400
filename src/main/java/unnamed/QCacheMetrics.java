/*
 * Returns one fixed series name and the preset key "QCache".
 */
package unnamed;

import java.util.List;

/**
 * Query cache usage preset
 *
 */
public final class QCacheMetrics extends AbstractPreset {
	
	/** Presets name */
	private static String NAME = "QCache";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// No query runs here; the range is ignored and one token comes back.
		return NameToken.fromNames("QCache hit rate");
	}
	
	@Override
	public final String getKey() {
		return QCacheMetrics.NAME;
	}
}

/*
 * Returns one fixed series name and the preset key "MyISAMCache".
 */
package unnamed;

import java.util.List;

/**
 * MyISAM cache usage preset
 *
 */
public final class MyIsamCacheMetrics extends AbstractPreset {
	
	/** Preset to show */
	private static String NAME = "MyISAMCache";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// The given range is ignored, so every call yields the same single token.
		return NameToken.fromNames("MyISAM cache hit rate");
	}
	
	@Override
	public final String getKey() {
		return MyIsamCacheMetrics.NAME;
	}
}

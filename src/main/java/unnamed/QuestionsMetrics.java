/*
 * Returns the single series name "Questions" and the matching preset key.
 */
package unnamed;

import java.util.List;

/**
 * Questions statistics preset
 *
 */
public final class QuestionsMetrics extends AbstractPreset {
	
	/** Presets name */
	private static String NAME = "Questions";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// The range is unused, so this needs no database access.
		return NameToken.fromNames("Questions");
	}
	
	@Override
	public final String getKey() {
		return QuestionsMetrics.NAME;
	}
}

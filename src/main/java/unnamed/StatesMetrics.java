/*
 * Lists the top states for the given range, from a usage query, as series tokens for the "States"
 * preset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * States preset
 *
 */
public final class StatesMetrics extends AbstractPreset {
	
	/** How many states to include by default */
	private static final int LIMIT = 5;
	
	/** States key */
	private static String NAME = "States";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// Requests LIMIT (5) states through SwingTasks' timer.
		final List<StateUsage> dataEntries = SwingTasks.supplyWithTimer(() -> TopUsageQueries.topStates(range, StatesMetrics.LIMIT));
		final List<NameToken> measures = new ArrayList<>();
		for (final StateUsage data : dataEntries) {
			// Tokens keep query order; an empty result gives an empty list.
			measures.add(new NameToken("State " + data.state.label));
		}
		
		return measures;
	}
	
	@Override
	public final String getKey() {
		return StatesMetrics.NAME;
	}
}

/*
 * Lists the top users for the given range, from a usage query, as series tokens for the "Users"
 * preset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * User specific preset
 *
 */
public final class UsersMetrics extends AbstractPreset {
	
	/** How many users to include by default */
	private static final int LIMIT = 5;
	
	/** Name of this preset */
	private static String NAME = "Users";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// Requests LIMIT (5) users through SwingTasks' timer.
		final List<UserUsage> topEntries = SwingTasks.supplyWithTimer(() -> TopUsageQueries.topUsers(range, UsersMetrics.LIMIT));
		final List<NameToken> variables = new ArrayList<>();
		for (final UserUsage entry : topEntries) {
			// Each token is "User <name> threads running", in query order; no rows yields an empty
			// list.
			variables.add(new NameToken("User " + entry.user.name + " threads running"));
		}
		
		return variables;
	}
	
	@Override
	public final String getKey() {
		return UsersMetrics.NAME;
	}
}

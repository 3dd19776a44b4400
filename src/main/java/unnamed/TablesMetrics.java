/*
 * Lists the top tables for the given range, from a usage query, as series tokens for the "Tables"
 * preset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables preset
 *
 */
public final class TablesMetrics extends AbstractPreset {
	
	/** How many tables to include by default */
	private static final int LIMIT = 5;
	
	/** Preset to show */
	private static String NAME = "Tables";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// Requests LIMIT (5) tables through SwingTasks' timer.
		final List<TableUsage> dataEntries = SwingTasks.supplyWithTimer(() -> TopUsageQueries.topTables(range, TablesMetrics.LIMIT));
		final List<NameToken> measures = new ArrayList<>();
		for (final TableUsage data : dataEntries) {
			// Uses the qualified name; tokens keep query order, and no rows gives an empty list.
			measures.add(new NameToken("Table " + data.table.qualifiedName()));
		}
		
		return measures;
	}
	
	@Override
	public final String getKey() {
		return TablesMetrics.NAME;
	}
}

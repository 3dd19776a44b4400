/*
 * Lists the top schemas for the given range, from a usage query, as series tokens for the
 * "Schemas" preset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema preset
 *
 */
public final class SchemasMetrics extends AbstractPreset {
	
	/** How many schemas to include by default */
	private static final int LIMIT = 5;
	
	/** Preset to show */
	private static String NAME = "Schemas";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// Asks, under SwingTasks' timer, for LIMIT (5) schemas.
		final List<SchemaUsage> dataEntries = SwingTasks.supplyWithTimer(() -> TopUsageQueries.topSchemas(range, SchemasMetrics.LIMIT));
		final List<NameToken> measures = new ArrayList<>();
		for (final SchemaUsage data : dataEntries) {
			// Tokens keep query order; no rows gives an empty list.
			measures.add(new NameToken("Schema " + data.schema.name));
		}
		
		return measures;
	}
	
	@Override
	public final String getKey() {
		return SchemasMetrics.NAME;
	}
}

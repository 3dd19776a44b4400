/*
 * Explain entry tied to a stored query example. Attaching a rating writes it, with a fresh
 * last-used time, into the example, then persists the example in a background task.
 */
package unnamed;

import java.util.Date;

public final class BoundExplainEntry extends ExplainEntry {
	private QueryEntry example;

	BoundExplainEntry(String sql, String schema, QueryEntry example) {
		super(sql, schema);
		this.example = example;
	}

	@Override
    public final void attach(QueryRating result) {
        this.example.rating = result;
        this.example.lastUsed = new Date();

        SwingTasks.supplyWithTimer(()->{
			Database.getQueryExamples().updateQueryExample(example);
			return null;
		});
	}

	@Override public final QueryRating getResult() {
        return this.example.rating;
    }
}

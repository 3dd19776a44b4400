package unnamed;

import java.util.Date;

public final class BoundExplainEntry extends ExplainEntry {
	private QueryEntry execution;

	BoundExplainEntry(String title, String query, QueryEntry execution) {
		super(title, query);
		this.execution = execution;
	}

	@Override
    public final void attach(QueryRating result) {
        this.execution.rating = result;
        this.execution.lastUsed = new Date();

        SwingTasks.supplyWithTimer(()->{
			Database.getQueryExamples().updateQueryExample(execution);
			return null;
		});
	}

	@Override public final QueryRating getResult() {
        return this.execution.rating;
    }
}

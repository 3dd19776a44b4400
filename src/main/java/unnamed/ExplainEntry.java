package unnamed;

public abstract class ExplainEntry {
    public final String title;
    public final String query;
    ExplainEntry(String title, String query) {
        this.title = title;
        this.query = query;
    }

    public abstract void attach(QueryRating result);

    /**
     * A null QueryEntry gives an entry that keeps its own result. Otherwise the result is stored
     * on the QueryEntry.
     */
    public static ExplainEntry create(String title, String query, QueryEntry query2) {

        if (query2 == null) {
            return new SimpleExplainEntry(title, query);
        } else {
            return new BoundExplainEntry(title, query, query2);
        }

    }

    public abstract QueryRating getResult();
}

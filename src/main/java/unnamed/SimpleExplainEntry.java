/*
 * Explain entry with no stored example: the attached rating lives only in this object, and
 * getResult returns null until attach is called.
 */
package unnamed;

public final class SimpleExplainEntry extends ExplainEntry {
    private QueryRating result = null;

    SimpleExplainEntry(String sql, String schema) {
        super(sql, schema);
    }

    @Override
    public final void attach(QueryRating result) {
        this.result = result;
    }

    @Override
    public final QueryRating getResult() {
        return this.result;
    }

}

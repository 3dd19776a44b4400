/*
 * Base for a SQL statement and schema that can be explained. create picks the bound subclass when
 * a stored example exists and the simple one otherwise; each subclass decides where the attached
 * rating is kept.
 */
package unnamed;

public abstract class ExplainEntry {
    public final String sql;
    public final String schema;
    ExplainEntry(String sql, String schema) {
        this.sql = sql;
        this.schema = schema;
    }

    public abstract void attach(QueryRating result);

    public static ExplainEntry create(String sql, String schema, QueryEntry example) {

        if (example == null) {
            return new SimpleExplainEntry(sql, schema);
        } else {
            return new BoundExplainEntry(sql, schema, example);
        }

    }

    public abstract QueryRating getResult();
}

/*
 * Describes the query table to the EntityCache base class: its name, key and id columns, insert
 * and key-lookup SQL, their parameters, and a row mapper that builds QueryText values. Each query
 * text is stored with a CRC32 hash of it. Lookups compare the hash first and then the full text.
 * shouldCache turns away texts of 1000 or more characters, and getMaxSize reports 1000. INSTANCE
 * is the single instance the private constructor allows.
 */
package unnamed;

public class QueryTable extends EntityCache
{
    /**
     * Set in the static block from desiredAssertionStatus before INSTANCE is created.
     */
    private static boolean assertionsDisabled;
    public static final QueryTable INSTANCE;

    private QueryTable() {}

    @Override
    public final RowMapper getRowMapper() {
        return (rs, rowNum) -> {
            final QueryId queryId = new QueryId(rs.getInt("query_id"));
            final String queryString = rs.getString("query_string");
            // A null query_string fails only when assertions are enabled. Otherwise a QueryText
            // with a null text is returned.
            if (!QueryTable.assertionsDisabled && queryString == null) {
                throw new AssertionError();
            }
            else {
                return new QueryText(queryId, queryString);
            }
        };
    }

    @Override
    public final String getTableName() {
        return "query";
    }

    @Override
    public final String insertQuery() {
        // The same string fills both placeholders: once as the stored text and once as the CRC32
        // input for query_hash.
        return "INSERT INTO query (query_string, query_hash) VALUES (?, CRC32(?))";
    }

    private static Object[] buildInsertParams(final String queryString) {
        return new Object[] { queryString, queryString };
    }

    @Override
    public final String buildByKeyQuery() {
        // The hash match narrows the rows, and the text comparison rules out different strings
        // whose hashes collide.
        return "SELECT * FROM query WHERE query_hash = CRC32(?) AND query_string = ?";
    }

    private static Object[] buildSelectParams(final String queryString) {
        return new Object[] { queryString, queryString };
    }

    private static QueryId getQueryId(final QueryText handle) {
        return handle.id;
    }

    private static String getQueryString(final QueryText handle) {
        return handle.text;
    }

    public final void resetIdSequence() {
        super.resetTable("query_id");
    }

    @Override
    public final String getKeyColumn() {
        return "query_string";
    }

    @Override
    public final String getIdColumn() {
        return "query_id";
    }

    private static Object toIdValue(final QueryId queryId) {
        return queryId.value;
    }

    @Override
    public final int getMaxSize() {
        return 1000;
    }

    private static boolean isWithinLengthLimit(final QueryText handle) {
        return handle.text.length() < 1000;
    }

    @Override
    public final Object toIdValue(final Object value) {
        return ((QueryId)value).value;
    }

    @Override
    public final Object getKeyOf(final Comparable comparable) {
        return ((QueryText)comparable).text;
    }

    @Override
    public final Object getIdOf(final Comparable comparable) {
        return ((QueryText)comparable).id;
    }

    @Override
    public final Object[] insertParams(final Object value) {
        final String queryString = (String)value;
        // Two copies of the text, in the order of insertQuery's placeholders.
        return new Object[] { queryString, queryString };
    }

    @Override
    public final boolean shouldCache(final Comparable comparable) {
        // Query texts of 1000 or more characters are not cached.
        return ((QueryText)comparable).text.length() < 1000;
    }

    @Override
    public final Object[] keyParams(final Object value) {
        final String queryString = (String)value;
        // The first value feeds CRC32(?) and the second the exact text comparison in
        // buildByKeyQuery.
        return new Object[] { queryString, queryString };
    }

    static {
        QueryTable.assertionsDisabled = !QueryTable.class.desiredAssertionStatus();
        INSTANCE = new QueryTable();
    }
}

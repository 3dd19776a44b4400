/*
 * Describes the schema_ table to EntityCache. Rows are keyed by the name column, identified by
 * schema_id, and mapped to SchemaRef values. Each row is inserted with a single name parameter,
 * and getMaxSize reports 100. TableTable resolves schemas through INSTANCE, the only instance the
 * private constructor allows.
 */
package unnamed;

public final class SchemaTable extends EntityCache
{
    public static final SchemaTable INSTANCE;

    private SchemaTable() {}

    @Override
    public final RowMapper getRowMapper() {
        return (rs, rowNum) -> {
            final SchemaId schemaId = new SchemaId(rs.getInt("schema_id"));
            final String name = rs.getString("name");
            // getKeyOf returns this name, so the cache key agrees with the name key column.
            return new SchemaRef(schemaId, name);
        };
    }

    @Override
    public final String getTableName() {
        return "schema_";
    }

    @Override
    public final String insertQuery() {
        return "INSERT INTO schema_ (name) VALUES (?)";
    }

    private static SchemaId getSchemaId(final SchemaRef rec) {
        return rec.id;
    }

    private static String getNameOf(final SchemaRef rec) {
        return rec.name;
    }

    public final void resetIdSequence() {
        // Hands schema_id to the base class resetTable, which decides what the reset does.
        super.resetTable("schema_id");
    }

    @Override
    public final String getKeyColumn() {
        return "name";
    }

    @Override
    public final String getIdColumn() {
        return "schema_id";
    }

    private static Object toIdValue(final SchemaId bookmarkId) {
        return bookmarkId.value;
    }

    @Override
    public final int getMaxSize() {
        return 100;
    }

    @Override
    public final Object toIdValue(final Object value) {
        return ((SchemaId)value).value;
    }

    @Override
    public final Object getKeyOf(final Comparable comparable) {
        return ((SchemaRef)comparable).name;
    }

    @Override
    public final Object getIdOf(final Comparable comparable) {
        return ((SchemaRef)comparable).id;
    }

    static {
        INSTANCE = new SchemaTable();
    }
}

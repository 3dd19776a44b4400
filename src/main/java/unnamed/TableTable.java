/*
 * Describes the table_ table to EntityCache, where callers name a table by a "schema.table" string
 * while each row stores a bare name and a schema_id. insert and queryByKey split that string at
 * dots and take the first two parts as schema and table. They then get or create the schema
 * through SchemaTable.INSTANCE and insert or select the row by name and schema id. The row mapper
 * attaches each row's SchemaRef by id, and getKeyOf returns the qualified name, so keys take the
 * same "schema.table" form. getMaxSize reports 10000.
 */
package unnamed;

import java.util.List;

public final class TableTable extends EntityCache
{
    public static final TableTable INSTANCE;

    private TableTable() {}

    @Override
    public final RowMapper getRowMapper() {
        return (rs, rowNum) -> {
            // The id is carried in a TopUsageQueries, whose tableId field toIdValue reads back.
            final TopUsageQueries tableId = new TopUsageQueries(rs.getInt("table_id"));
            final String name = rs.getString("name");
            final SchemaId schemaId = new SchemaId(rs.getInt("schema_id"));
            // Each mapped row makes one SchemaTable lookup by id to attach its SchemaRef.
            final SchemaRef schema = (SchemaRef)SchemaTable.INSTANCE.fetchById(schemaId);
            return new TableRef(tableId, name, schema);
        };
    }

    private static TableRef findByQualifiedName(final String qualifiedName) {
        // "sales.orders" gives schemaName "sales" and tableName "orders". A string with no dot has
        // no split[1] and throws ArrayIndexOutOfBoundsException.
        final String[] split = qualifiedName.split("\\.");
        final String schemaName = split[0];
        final String tableName = split[1];
        // getOrInsert creates a missing schema row, so even this lookup can write to schema_.
        final SchemaRef schemaRef = (SchemaRef)SchemaTable.INSTANCE.getOrInsert(schemaName);
        final String sql = "SELECT * FROM " + "table_" + " WHERE name = ? AND schema_id = ?";
        final Object[] params = { tableName, schemaRef.id.value };
        final JdbcTemplate jdbcTemplate = Database.createRunner();
        final List tables;
        if (!(tables = jdbcTemplate.queryWithMapper(sql, params, (rs, rowNum) -> {
            final TopUsageQueries tableId = new TopUsageQueries(rs.getInt("table_id"));
            final String name = rs.getString("name");
            final SchemaId schemaId = new SchemaId(rs.getInt("schema_id"));
            final SchemaRef schema = (SchemaRef)SchemaTable.INSTANCE.fetchById(schemaId);
            return new TableRef(tableId, name, schema);
        })).isEmpty()) {
            // Only the first matching row is returned; an empty result gives null.
            return (TableRef) tables.get(0);
        }
        return null;
    }

    private synchronized void insertByQualifiedName(final String qualifiedName) {
        final String[] split = qualifiedName.split("\\.");
        final String schemaName = split[0];
        final String tableName = split[1];
        // Resolving the schema first ensures its row exists before the table row that references
        // its id is inserted.
        final SchemaRef schemaRef = (SchemaRef)SchemaTable.INSTANCE.getOrInsert(schemaName);
        final Object[] params = { tableName, schemaRef.id.value };
        final JdbcTemplate jdbcTemplate = Database.createRunner();
        // Name comes before schema_id, matching the column order of insertQuery.
        jdbcTemplate.update("INSERT INTO table_ (name, schema_id) VALUES(?, ?)", params);
    }

    @Override
    public final String getTableName() {
        return "table_";
    }

    @Override
    public final String insertQuery() {
        return "INSERT INTO table_ (name, schema_id) VALUES(?, ?)";
    }

    private static TopUsageQueries getTableId(final TableRef columnRef) {
        return columnRef.id;
    }

    private static String toQualifiedName(final TableRef columnRef) {
        return columnRef.qualifiedName();
    }

    public final void resetIdSequence() {
        super.resetTable("table_id");
    }

    @Override
    public final String getKeyColumn() {
        return "name";
    }

    @Override
    public final String getIdColumn() {
        return "table_id";
    }

    private static Object toIdValue(final TopUsageQueries tableId) {
        return tableId.tableId;
    }

    @Override
    public final int getMaxSize() {
        return 10000;
    }

    @Override
    public final Object toIdValue(final Object value) {
        return ((TopUsageQueries)value).tableId;
    }

    @Override
    public final Object getKeyOf(final Comparable comparable) {
        // The key is the qualified name rather than the bare name column, which is the form insert
        // and queryByKey accept.
        return ((TableRef)comparable).qualifiedName();
    }

    @Override
    public final Object getIdOf(final Comparable comparable) {
        return ((TableRef)comparable).id;
    }

    @Override
    public final void insert(final Object o) {
        // Replaces the base insert because the one key string carries both the schema and the
        // table name, and both are needed for the two placeholders.
        this.insertByQualifiedName((String)o);
    }

    @Override
    public final Comparable queryByKey(final Object key) {
        // "a.b" yields schema "a" and table "b". A key without a dot throws before any query runs.
        final String[] split = ((String)key).split("\\.");
        final String schemaName = split[0];
        final String tableName = split[1];
        final SchemaRef schemaRef = (SchemaRef)SchemaTable.INSTANCE.getOrInsert(schemaName);
        final String sql = "SELECT * FROM " + "table_" + " WHERE name = ? AND schema_id = ?";
        final Object[] params = { tableName, schemaRef.id.value };
        final JdbcTemplate jdbcTemplate = Database.createRunner();
        final List tables;
        if (!(tables = jdbcTemplate.queryWithMapper(sql, params, (rs, rowNum) -> {
            final TopUsageQueries tableId = new TopUsageQueries(rs.getInt("table_id"));
            final String name = rs.getString("name");
            final SchemaId schemaId = new SchemaId(rs.getInt("schema_id"));
            final SchemaRef schema = (SchemaRef)SchemaTable.INSTANCE.fetchById(schemaId);
            return new TableRef(tableId, name, schema);
        })).isEmpty()) {
            // Returns the first row found, or null when no table of that name is stored for the
            // schema.
            return (TableRef) tables.get(0);
        }
        return null;
    }

    static {
        INSTANCE = new TableTable();
    }
}

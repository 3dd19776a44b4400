/*
 * Describes the status_var table to EntityCache for reading only. Rows are keyed by name,
 * identified by status_var_id, and mapped to StatusVariable values that carry a data type and a
 * snapshot kind. insertQuery, insert and getOrInsert each throw UnsupportedOperationException, so
 * this class can only find rows that already exist. StatusVarEnabledDao resolves ids through
 * fetchById.
 */
package unnamed;

public final class StatusVarTable extends EntityCache
{
    protected StatusVarTable() {}

    @Override
    public final RowMapper getRowMapper() {
        return (rs, rowNum) -> {
            final StatusVarId statusVarId = new StatusVarId(rs.getInt("status_var_id"));
            final String name = rs.getString("name");
            final String dataType = rs.getString("data_type");
            final String snapshotType = rs.getString("snapshot_type");
            // The data_type and snapshot_type text columns become type and kind values through
            // their valueOf methods.
            return new StatusVariable(statusVarId, name, VariableType.valueOf(dataType), VariableKind.valueOf(snapshotType));
        };
    }

    @Override
    public final String getTableName() {
        return "status_var";
    }

    @Override
    public final String insertQuery() {
        throw new UnsupportedOperationException("Not supported");
    }

    private synchronized StatusVariable getOrInsertUnsupported() {
        throw new UnsupportedOperationException("Not supported");
    }

    private synchronized void insertUnsupported() {
        throw new UnsupportedOperationException("Not supported");
    }

    private static StatusVarId getStatusVarId(final StatusVariable record) {
        return record.variable;
    }

    private static String getStatusVarName(final StatusVariable record) {
        return record.name;
    }

    @Override
    public final String getKeyColumn() {
        return "name";
    }

    @Override
    public final String getIdColumn() {
        return "status_var_id";
    }

    private static Object toIdValue(final StatusVarId statusVarId) {
        return statusVarId.value;
    }

    @Override
    public final int getMaxSize() {
        return 3000;
    }

    @Override
    public final Object toIdValue(final Object value) {
        return ((StatusVarId)value).value;
    }

    @Override
    public final Object getKeyOf(final Comparable comparable) {
        return ((StatusVariable)comparable).name;
    }

    @Override
    public final Object getIdOf(final Comparable comparable) {
        return ((StatusVariable)comparable).variable;
    }

    @Override
    public final void insert(final Object o) {
        // Overrides the base insert so that no status variable can be added through this cache;
        // every call throws.
        this.insertUnsupported();
    }

    @Override
    public final Comparable getOrInsert(final Object o) {
        // getOrInsert likewise throws for any argument instead of looking up or creating a row.
        return this.getOrInsertUnsupported();
    }
}

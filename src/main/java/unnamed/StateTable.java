/*
 * Describes the state table to EntityCache. Rows are keyed by name, identified by state_id, and
 * mapped to StateRef values whose label field holds the name. Each row is inserted with a single
 * name parameter, and getMaxSize reports 3000. INSTANCE is the shared instance.
 */
package unnamed;

public final class StateTable extends EntityCache
{
    public static final StateTable INSTANCE;

    private StateTable() {}

    @Override
    public final RowMapper getRowMapper() {
        return (rs, rowNum) -> {
            final StateId stateId = new StateId(rs.getInt("state_id"));
            final String name = rs.getString("name");
            return new StateRef(stateId, name);
        };
    }

    @Override
    public final String getTableName() {
        return "state";
    }

    @Override
    public final String insertQuery() {
        return "INSERT INTO state (name) VALUES(?)";
    }

    private static StateId getStateId(final StateRef state) {
        return state.stateId;
    }

    private static String getStateName(final StateRef state) {
        return state.label;
    }

    public final void deleteByStateId() {
        // Hands state_id to the base class resetTable, as the other table classes do with their id
        // columns.
        super.resetTable("state_id");
    }

    @Override
    public final String getKeyColumn() {
        return "name";
    }

    @Override
    public final String getIdColumn() {
        return "state_id";
    }

    private static Object toIdValue(final StateId stateId) {
        return stateId.value;
    }

    @Override
    public final int getMaxSize() {
        return 3000;
    }

    @Override
    public final Object toIdValue(final Object value) {
        return ((StateId)value).value;
    }

    @Override
    public final Object getKeyOf(final Comparable comparable) {
        // The label comes from the name column, so this key matches getKeyColumn.
        return ((StateRef)comparable).label;
    }

    @Override
    public final Object getIdOf(final Comparable comparable) {
        return ((StateRef)comparable).stateId;
    }

    static {
        INSTANCE = new StateTable();
    }
}

/*
 * Configures the EntityCache for the host table as a single shared instance. It supplies the table
 * and column names, the insert SQL, a size limit of 10000, and a row mapper that builds HostEntry
 * objects. The accessor overrides unwrap a HostEntry into its name, which is the lookup key, and
 * its FileUtils id, and unwrap a FileUtils id into its raw value for binding.
 */
package unnamed;

public final class HostTable extends EntityCache {

    /**
     * This is the only instance created here. The protected constructor keeps other packages from
     * making more.
     */
    public static final HostTable INSTANCE = new HostTable();

    protected HostTable() {
    }

    @Override
    public final RowMapper getRowMapper() {
        // The entry holds the host_id and the name. getKeyOf and getIdOf read them back in that
        // split.
        return (rs, num) -> {
            FileUtils hostId = new FileUtils(rs.getInt("host_id"));
            String name = rs.getString("name");
            return new HostEntry(hostId, name);
        };
    }

    private static Object hostIdOf(FileUtils host) {
        return host.value;
    }

    @Override
    public final String getTableName() {
        return "host";
    }

    @Override
    public final String insertQuery() {
        // Only the name is bound. No host_id value is given in the statement.
        return "INSERT INTO host (name) VALUES(?)";
    }

    private static FileUtils hostOf(HostEntry entry) {
        return entry.id;
    }

    private static String nameOf(HostEntry entry) {
        return entry.name;
    }

    public final void resetIdSequence() {
        super.resetTable("host_id");
    }

    @Override
    public final int getMaxSize() {
        return 10000;
    }

    @Override
    public final String getKeyColumn() {
        return "name";
    }

    @Override
    public final String getIdColumn() {
        return "host_id";
    }

    /**
     * Unwraps the FileUtils id to its plain value for use as a JDBC parameter. Any other key type
     * throws ClassCastException.
     */
    @Override
    public final Object toIdValue(Object key) {
        return ((FileUtils) key).value;
    }

    @Override
    public final Object getKeyOf(Comparable entry) {
        return ((HostEntry) entry).name;
    }

    @Override
    public final Object getIdOf(Comparable entry) {
        return ((HostEntry) entry).id;
    }
}

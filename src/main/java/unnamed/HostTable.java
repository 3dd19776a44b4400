package unnamed;

/**
 * Singleton cache of the host table, mapping host names to host_id values.
 */
public final class HostTable extends EntityCache {

    public static final HostTable INSTANCE = new HostTable();

    protected HostTable() {
    }

    @Override
    public final RowMapper getRowMapper() {
        // The key holds the id and the label holds the name. getKeyOf and getIdOf read them back
        // in that split.
        return (rs, num) -> {
            FileUtils hostId = new FileUtils(rs.getInt("host_id"));
            String name = rs.getString("name");
            return new KeyedLabel(hostId, name);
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
        // Only the name is supplied, so host_id is not set by this insert.
        return "INSERT INTO host (name) VALUES(?)";
    }

    private static FileUtils hostOf(KeyedLabel entry) {
        return entry.key;
    }

    private static String nameOf(KeyedLabel entry) {
        return entry.label;
    }

    public final void initKeyColumn() {
        super.resetTable("host_id");
    }

    @Override
    public final int getMaxSize() {
        return 10000;
    }

    @Override
    public final String getKeyColumn() {
        // Lookups go by host name, and getIdColumn gives the column read back as the id.
        return "name";
    }

    @Override
    public final String getIdColumn() {
        return "host_id";
    }

    @Override
    public final Object toIdValue(Object key) {
        FileUtils obj = ((FileUtils) key);
        return obj.value;
    }

    @Override
    public final Object getKeyOf(Comparable entry) {
        KeyedLabel kl = ((KeyedLabel) entry);
        return kl.label;
    }

    @Override
    public final Object getIdOf(Comparable entry) {
        KeyedLabel kl = ((KeyedLabel) entry);
        return kl.key;
    }
}

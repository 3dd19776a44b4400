package unnamed;

public final class HostEntry implements Comparable {
    public final FileUtils id;
    public final String name;

    public HostEntry(FileUtils id, String name) {
        this.id = id;
        this.name = name;
    }

    private int compareByName(HostEntry other) {
        return this.name.compareTo(other.name);
    }

    /**
     * Orders by name only, ignoring id. A null name throws NullPointerException.
     */
    @Override
    public final int compareTo(Object obj) {
        HostEntry other = (HostEntry) obj;
        return this.name.compareTo(other.name);
    }
}

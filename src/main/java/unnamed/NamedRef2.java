package unnamed;

/**
 * Ordered by name only and parent is ignored, so equal names under different parents compare as 0.
 */
public final class NamedRef2 implements Comparable {
    public final CustomItem parent;
    public final String name;

    public NamedRef2(CustomItem parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    private int compareByName(NamedRef2 other) {
        return this.name.compareTo(other.name);
    }

    @Override
    public final int compareTo(Object object) {
        NamedRef2 other = (NamedRef2) object;
        return this.name.compareTo(other.name);
    }
}

package unnamed;

/**
 * Ordered by name only and the item is ignored, so equal names of different items compare as 0.
 */
public final class NamedCustomItem implements Comparable {
    public final CustomItem item;
    public final String name;

    public NamedCustomItem(CustomItem item, String name) {
        this.item = item;
        this.name = name;
    }

    private int compareByName(NamedCustomItem other) {
        return this.name.compareTo(other.name);
    }

    @Override
    public final int compareTo(Object object) {
        NamedCustomItem other = (NamedCustomItem) object;
        return this.name.compareTo(other.name);
    }
}

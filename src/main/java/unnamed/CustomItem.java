package unnamed;

/**
 * Wraps the id of a custom item, with equality and hash based on the id.
 */
public final class CustomItem {

    public static final CustomItem NONE = new CustomItem(-1);

    /**
     * Marks slow-query counts; the storer re-targets them to the stored "Slow_queries_running" item.
     */
    public static final CustomItem SLOW_QUERIES = new CustomItem(-2);

    public final Integer id;

    public CustomItem(int id) {
        this.id = id;
    }

    @Override
    public final int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        return this.id.equals(((CustomItem) object).id);
    }
}

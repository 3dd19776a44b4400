package unnamed;

/**
 * Wraps an integer id, with equality and hash based on the wrapped value.
 */
public final class UserId {

    public Integer value;

    public UserId(int value) {
        this.value = value;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        return this.value.equals(((UserId) object).value);
    }
}

/*
 * Wraps a string, and its equality, hash and ordering all come from that string, so tokens work as
 * map keys and sort the way the strings do. fromNames wraps each name in the order given.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class NameToken implements Comparable {

    public final String value;

    public NameToken(String value) {
        this.value = value;
    }

    private String getValue() {
        return this.value;
    }

    @Override
    public final String toString() {
        return value;
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // The classes must match exactly; since the class is final, this acts like instanceof.
        if (getClass() != other.getClass()) {
            return false;
        }
        NameToken o = (NameToken) other;

        return this.value.equals(o.value);
    }

    private int compareByValue(NameToken other) {
        return this.value.compareTo(other.value);
    }

    public static List fromNames(String... names) {
        List res = new ArrayList();
        for (int i = 0, namesLength = names.length; i < namesLength; i++) {
            String name = names[i];
            res.add(new NameToken(name));
        }
        return res;
    }

    /**
     * An argument that is not a NameToken throws ClassCastException; a null value throws
     * NullPointerException here and in hashCode and equals.
     */
    @Override
    public final int compareTo(Object obj) {
        NameToken other = (NameToken) obj;

        return this.value.compareTo(other.value);
    }
}

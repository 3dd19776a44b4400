package unnamed;

public final class KeyedLabel implements Comparable {
    public final FileUtils key;
    public final String label;

    public KeyedLabel(FileUtils key, String label) {
        this.key = key;
        this.label = label;
    }

    private int compareByLabel(KeyedLabel other) {
        return this.label.compareTo(other.label);
    }

    /**
     * Orders by label only, ignoring key. A null label throws NullPointerException.
     */
    @Override
    public final int compareTo(Object obj) {
        KeyedLabel other = (KeyedLabel) obj;
        return this.label.compareTo(other.label);
    }
}

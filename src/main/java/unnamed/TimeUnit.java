package unnamed;

/**
 * A retention time unit of the recording settings dialog: its label and its length in ms.
 */
final class TimeUnit {
    public final long millis;
    private final String label;

    TimeUnit(String label, long millis) {
        this.label = label;
        this.millis = millis;
    }

    @Override
    public String toString() {
        return label;
    }
}

package unnamed;

/**
 * A poll/store interval preset of the recording settings dialog. Two options are equal when
 * their intervals are; the label is the combo text.
 */
final class PollIntervalOption {
    private final String label;
    private final long pollInterval;
    private final long storeInterval;

    PollIntervalOption(RecordingSettingsDialog dialog, String label, long pollInterval, long storeInterval) {
        this.label = label;
        this.pollInterval = pollInterval;
        this.storeInterval = storeInterval;
    }

    public long getPollInterval() {
        return pollInterval;
    }

    public long getStoreInterval() {
        return storeInterval;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PollIntervalOption))
            return false;
        PollIntervalOption other = (PollIntervalOption) o;
        return pollInterval == other.pollInterval && storeInterval == other.storeInterval;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(pollInterval) * 31 + Long.hashCode(storeInterval);
    }

    @Override
    public String toString() {
        return label;
    }
}

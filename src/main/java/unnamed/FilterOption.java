/*
 * Pairs a combo box label with the MatchMode it selects; toString supplies the displayed text.
 */
package unnamed;

final class FilterOption {
    private String label;
    public final MatchMode mode;

    public FilterOption(String label, MatchMode mode) {
        this.label = label;
        this.mode = mode;
    }

    @Override
    public final String toString() {
        return label;
    }
}

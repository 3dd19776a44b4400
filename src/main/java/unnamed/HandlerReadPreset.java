/*
 * Preset keyed "HandlerRead". It returns a fixed list of the six Handler_read_ counters, starting
 * with rnd_next, key and next, and ignores the date range.
 */
package unnamed;

import java.util.List;

public final class HandlerReadPreset extends AbstractPreset {
    private static String label = "HandlerRead";

    @Override
    public final List getVariables(DateRange dateRange) {
        return NameToken.fromNames(
                "Handler_read_rnd_next", "Handler_read_key",
                "Handler_read_next", "Handler_read_first",
                "Handler_read_prev", "Handler_read_rnd"
        );
    }

    @Override
    public final String getKey() {
        return label;
    }
}

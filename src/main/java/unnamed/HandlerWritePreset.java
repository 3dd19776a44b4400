/*
 * Preset keyed "HandlerWrite". It returns a fixed list of five Handler counters for write, update,
 * delete, commit and rollback, independent of the date range.
 */
package unnamed;

import java.util.List;

public final class HandlerWritePreset extends AbstractPreset {
    private static String label = "HandlerWrite";

    @Override
    public final List getVariables(DateRange dateRange) {
        return NameToken.fromNames(
                "Handler_write", "Handler_update",
                "Handler_delete", "Handler_commit",
                "Handler_rollback"
        );
    }

    @Override
    public final String getKey() {
        return label;
    }
}

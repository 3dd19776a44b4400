/*
 * Preset keyed "Com". It ignores the date range and always returns the same seven Com_ counters:
 * select, insert, update, delete, replace, commit and stmt_execute.
 */
package unnamed;

import java.util.List;

public final class ComPreset extends AbstractPreset {
    private static String label = "Com";

    @Override
    public final List getVariables(DateRange dateRange) {
        return NameToken.fromNames(
                "Com_select", "Com_insert", "Com_update",
                "Com_delete", "Com_replace", "Com_commit", "Com_stmt_execute"
        );
    }

    @Override
    public final String getKey() {
        return label;
    }
}

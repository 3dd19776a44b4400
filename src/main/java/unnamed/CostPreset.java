/*
 * Preset keyed "Cost". Whatever the date range, it returns four fixed profiling series: the total
 * cost series plus the opentab, proclist and status cost series.
 */
package unnamed;

import java.util.List;

public final class CostPreset extends AbstractPreset {
    private static String label = "Cost";

    @Override
    public final List getVariables(DateRange dateRange) {
        return NameToken.fromNames(
                "Prof cost total (threads)",
                "Prof cost opentab (threads)",
                "Prof cost proclist (threads)",
                "Prof cost status (threads)"
        );
    }

    @Override
    public final String getKey() {
        return label;
    }
}

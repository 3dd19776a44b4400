/*
 * Preset keyed "InnodbCache". It always yields a single series, the InnoDB cache hit rate,
 * whatever date range is passed.
 */
package unnamed;

import java.util.List;

public final class InnodbCachePreset extends AbstractPreset {
    private static String label = "InnodbCache";

    @Override
    public final List getVariables(DateRange dateRange) {
        return NameToken.fromNames("Innodb cache hit rate");
    }

    @Override
    public final String getKey() {
        return label;
    }
}

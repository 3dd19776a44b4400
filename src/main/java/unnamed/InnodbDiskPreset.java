/*
 * Preset keyed "InnodbDisk". It returns three fixed series, Innodb data read, data written and OS
 * log written, regardless of the date range given.
 */
package unnamed;

import java.util.List;

public final class InnodbDiskPreset extends AbstractPreset {
    private static String label = "InnodbDisk";

    @Override
    public final List getVariables(DateRange dateRange) {
        return NameToken.fromNames(
                "Innodb_data_read",
                "Innodb_data_written",
                "Innodb_os_log_written"
        );
    }

    @Override
    public final String getKey() {
        return label;
    }
}

/*
 * Holds a total size and the time it was sampled for one item, and exposes only the size and the
 * time.
 */
package unnamed;

import java.util.Date;

public final class TableSizeSample {

    private CustomItem item;
    private final double totalSize;
    private final Date sampledAt;

    private TableSizeSample(CustomItem item, double totalSize, Date sampledAt) {
        this.item = item;
        this.totalSize = totalSize;
        this.sampledAt = sampledAt;
    }

    public final Date getSampledAt() {
        return sampledAt;
    }

    public final double getTotalSize() {
        return totalSize;
    }
}

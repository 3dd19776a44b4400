/*
 * Table model that ranks hosts by share over the current window range. fetchTopList asks
 * TopUsageQueries for at most 200 hosts. getValueAt maps each HostUsage row to a one-based rank,
 * host name and share, so row 0 shows rank 1.
 */
package unnamed;

import java.util.List;

public final class TopIpsModel extends AbstractTopListModel {

    protected TopIpsModel() {}

    private final ColumnSpec[] columns = new ColumnSpec[]{new ColumnSpec("#", "[47:47:67]", Integer.class),
            new ColumnSpec(Messages.getString("dlg.toplist.ip"), "[100:250:2000]", String.class),
            new ColumnSpec(Messages.getString("dlg.toplist.threads"), "[70:120:200]", Double.class)
    };

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        HostUsage item = (HostUsage) getRowValue(rowIndex);
        switch (columnIndex) {
            case 0:
                return Integer.valueOf(rowIndex + 1);
            case 1:
                return item.host.name;
            case 2:
                return item.share;
            default:
                throw new IllegalArgumentException("Invalid columnIndex " + columnIndex);
        }
    }

    @Override
    public final List fetchTopList() {
        // 200 caps how many hosts the list can hold.
        return TopUsageQueries.topHosts(RangeModel.INSTANCE.getWindowRange(), 200);
    }

    @Override
    public final ColumnSpec[] getColumns() {
        return columns;
    }
}

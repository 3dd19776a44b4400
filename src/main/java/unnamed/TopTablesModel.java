/*
 * Top-list model that ranks tables: fetchTopList asks TopUsageQueries for at most 200 tables over
 * the current window range, and each row shows its rank, its qualified table name and its
 * averageOpen value.
 */
package unnamed;

import java.util.List;

public final class TopTablesModel extends AbstractTopListModel {

    protected TopTablesModel() {}

    private final ColumnSpec[] columns = new ColumnSpec[]{
            new ColumnSpec("#", "[47:47:67]", Integer.class),
            new ColumnSpec(Messages.getString("dlg.toplist.table"), "[100:250:2000]", String.class),
            new ColumnSpec(Messages.getString("dlg.toplist.threads"), "[70:120:200]", Double.class)
    };

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        TableUsage item = (TableUsage) getRowValue(rowIndex);
        switch (columnIndex) {
            case 0:
                // The rank is 1-based, so row 0 shows 1.
                return Integer.valueOf(rowIndex + 1);
            case 1:
                return item.table.qualifiedName();
            case 2:
                // The threads column shows the averageOpen of each TableUsage row.
                return (item.averageOpen);
            default:
                throw new IllegalArgumentException("Invalid columnIndex " + columnIndex);
        }
    }

    @Override
    public final ColumnSpec[] getColumns() {
        return columns;
    }

    @Override
    public final List fetchTopList() {
        // The range comes from RangeModel.INSTANCE, so each fetch uses the window current at that
        // moment.
        return TopUsageQueries.topTables(RangeModel.INSTANCE.getWindowRange(), 200);
    }
}

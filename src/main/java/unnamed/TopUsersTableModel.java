/*
 * Table model for the top-users list. fetchTopList asks TopUsageQueries for users within
 * RangeModel's current window range, passing a limit of 200. getValueAt maps each UserUsage row
 * onto four columns: rank, user name, ratio and duration.
 */
package unnamed;

import java.util.List;

public final class TopUsersTableModel extends AbstractTopListModel {
    protected TopUsersTableModel() {}

    /**
     * Each column declares its header, its width text and the class of value that getValueAt
     * returns for it.
     */
    private final ColumnSpec[] columns = {
            new ColumnSpec("#", "[47:47:67]", Integer.class),
            new ColumnSpec(Messages.getString("dlg.toplist.user"), "[100:250:2000]", String.class),
            new ColumnSpec(Messages.getString("dlg.toplist.threads"), "[70:120:200]", Double.class),
            new ColumnSpec(Messages.getString("dlg.toplist.totaltime"), "[70:90:200]", Long.class)
    };

    @Override
    public final List fetchTopList() {
        return TopUsageQueries.topUsers(RangeModel.INSTANCE.getWindowRange(), 200);
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        // Every row returned by fetchTopList must be a UserUsage, or this cast fails.
        UserUsage item = (UserUsage) getRowValue(rowIndex);

        switch (columnIndex) {
            case 0:
                // Rank is 1-based, so row 0 shows 1.
                return rowIndex + 1;
            case 1:
                return item.user.name;
            case 2:
                return item.ratio;
            case 3:
                return item.duration;
            default:
                // Only indexes 0 to 3 exist, matching the four column specs.
                throw new IllegalArgumentException("Invalid columnIndex " + columnIndex);
        }
    }

    @Override
    public final ColumnSpec[] getColumns() {
        return columns;
    }
}

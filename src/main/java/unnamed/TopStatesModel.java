/*
 * Table model for thread states over the current window range. fetchTopList loads at most 200
 * StateUsage rows through TopUsageQueries. getValueAt maps each row to a rank, the state label,
 * its ratio under the threads heading and its duration under the total time heading.
 */
package unnamed;

import java.util.List;

public final class TopStatesModel extends AbstractTopListModel {

    protected TopStatesModel() {}

    private final ColumnSpec[] columns = new ColumnSpec[]{
            new ColumnSpec("#", "[47:47:67]", Integer.class),
            new ColumnSpec(Messages.getString("dlg.toplist.state"), "[100:250:2000]", String.class),
            new ColumnSpec(Messages.getString("dlg.toplist.threads"), "[70:120:200]", Double.class),
            new ColumnSpec(Messages.getString("dlg.toplist.totaltime"), "[70:90:200]", Long.class)
    };

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        StateUsage item = (StateUsage) getRowValue(rowIndex);
        switch (columnIndex) {
            case 0:
                // One-based rank: row 0 shows 1.
                return Integer.valueOf(rowIndex + 1);
            case 1:
                return item.state.label;
            case 2:
                // The case numbers must follow the columns array order: ratio feeds the Double
                // column and duration the Long column.
                return item.ratio;
            case 3:
                return item.duration;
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
        return TopUsageQueries.topStates(RangeModel.INSTANCE.getWindowRange(), 200);
    }
}

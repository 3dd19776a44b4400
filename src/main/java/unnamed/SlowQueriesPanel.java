/*
 * The constructor registers the panel with SubscriberRegistrar, and refresh reloads the rows: it
 * fetches the slow rows for the current window range, passes them through the summary panel's
 * filter and hands the resulting list to the model. The model maps each SlowQueryRow to nine
 * columns by index. valueAt, getCellText and find give fuller forms of a row: the example text
 * with a limit of 10000 for column 3, the rating description for column 6, and the full statement
 * with its schema for EXPLAIN.
 */
package unnamed;

import java.util.List;
import java.util.function.Supplier;

/**
 * The slow queries tab: the slow_query rows of the chart window (TopUsageQueries.slowQueries),
 * slowest first, with the filter, the query text and EXPLAIN of the stored example.
 */
public final class SlowQueriesPanel extends TopListsPanel {

    public SlowQueriesPanel() {
        super("dlg.TopListsPanel.slowqueries", "dlg.TopListsPanel.slowqueries", 6, new SlowQueriesModel());
        SubscriberRegistrar.register(this);
    }

    @Override
    protected final void refresh() {
        // The superclass refresh runs first, before the rows are replaced.
        super.refresh();
        // The supplier both queries and filters, and the result comes back untyped and is cast to
        // a raw List.
        List result = (List) SwingTasks.supplyWithTimer((Supplier<List>) () -> summaryPanel.filter(
                TopUsageQueries.slowQueries(RangeModel.INSTANCE.getWindowRange())));
        model.setRows(result);
    }

    /**
     * One SlowQueryRow per row: start time, user, schema, simplified SQL, links, rating, longest
     * state and duration in ms.
     */
    static final class SlowQueriesModel extends ResultModelBase implements Lookup, CellValueSource {

        /**
         * The order here must match the case numbers in getValueAt, and the Class of each entry is
         * the type that column returns.
         */
        private final ColumnSpec[] columns = new ColumnSpec[]{
                new ColumnSpec("#", "[30:30:80]", Integer.class),
                new ColumnSpec(Messages.getString("dlg.toplist.user"), "[30:120:300]", String.class),
                new ColumnSpec(Messages.getString("dlg.toplist.schema"), "[30:120:300]", String.class),
                new ColumnSpec(Messages.getString("dlg.toplist.query"), "[30:400:2000]", String.class),
                new ColumnSpec("", "[30:40:150]", LinkLabel.class),
                new ColumnSpec("", "[40:70:150]", LinkLabel.class),
                new ColumnSpec(Messages.getString("dlg.toplist.rating"), "[70:100:200]", QueryRating.class),
                new ColumnSpec(Messages.getString("dlg.toplist.state"), "[30:120:300]", String.class),
                new ColumnSpec(Messages.getString("dlg.toplist.duration"), "[70:80:200]", Long.class)};

        @Override
        public final ColumnSpec[] getColumns() {
            return columns;
        }

        @Override
        public final Object getValueAt(int rowIndex, int columnIndex) {
            SlowQueryRow item = (SlowQueryRow) getRowValue(rowIndex);
            // A row with no value gives null in every column.
            if (item == null) {
                return null;
            }
            switch (columnIndex) {
                // The displayed number is 1-based, so rowIndex 0 shows 1.
                case 0: return Integer.valueOf(rowIndex + 1);
                case 1: return item.user == null ? null : item.user.name;
                case 2: return item.schema == null ? null : item.schema.name;
                case 3: return item.sql;
                case 4: {
                    // A fresh link is built on each call, with its action bound to this row's
                    // queryId.
                    LinkLabel linkLabel = new LinkLabel(Messages.getString("dlg.toplist.normalized"));
                    linkLabel.addActionListener(TopListsPanel.showQueryTextAction(item.queryId));
                    return linkLabel;
                }
                case 5: {
                    // With no example there is no link, and column 6 is null as well.
                    if (item.example == null) {
                        return null;
                    }
                    LinkLabel linkLabel = new LinkLabel(Messages.getString("dlg.toplist.example"));
                    linkLabel.addActionListener(TopListsPanel.showExampleTextAction(item.example));
                    return linkLabel;
                }
                case 6: return item.example == null ? null : item.example.rating;
                case 7: return item.state == null ? null : item.state.label;
                case 8: return Long.valueOf(item.elapsed);
                default:
                    // Any index outside 0 to 8 throws.
                    throw new IllegalArgumentException("Invalid columnIndex " + columnIndex);
            }
        }

        @Override
        public final Object valueAt(int rowIndex, int columnIndex) {
            SlowQueryRow item = (SlowQueryRow) getRowValue(rowIndex);
            // Column 3 shows the example's text when one exists, and otherwise falls through to
            // the row's sql.
            if (columnIndex == 3 && item != null && item.example != null) {
                return TopListsPanel.formatExampleText(item.example.id, 10000);
            }
            return getValueAt(rowIndex, columnIndex);
        }

        @Override
        public final String getCellText(int rowIndex, int columnIndex) {
            SlowQueryRow item = (SlowQueryRow) getRowValue(rowIndex);
            // Only the rating column has cell text; every other cell, and a rating without an
            // example, gives null.
            if (columnIndex == 6 && item != null && item.example != null && item.example.rating != null) {
                return item.example.rating.describe();
            }
            return null;
        }

        @Override
        public final ExplainEntry find(int rowIndex) {
            SlowQueryRow item = (SlowQueryRow) getRowValue(rowIndex);
            // The example text is preferred over the normalized query text, and Integer.MAX_VALUE
            // passes the whole statement.
            String statement = item.example != null
                    ? TopListsPanel.formatExampleText(item.example.id, Integer.MAX_VALUE)
                    : TopListsPanel.formatQueryText(item.queryId, Integer.MAX_VALUE);
            // The row's schema must be non-null here, while a null example is passed on as it is.
            return ExplainEntry.create(statement, item.schema.name, item.example);
        }
    }
}

/*
 * Serves nine table columns for a list of QueryStat rows: rank, user, schema, query text, two link
 * cells, rating, usage and elapsed time. The table reads cells through getValueAt. valueAt offers
 * a formatted, length-limited query text for column 3. getCellText gives text only for the rating
 * column. find turns a row into an ExplainEntry. Rows come from the ResultModelBase parent through
 * getRowValue, and a null row gives null from every cell method.
 */
package unnamed;

final class LockedQueriesModel extends ResultModelBase implements Lookup, CellValueSource {

    /**
     * The column order here must match the case numbers in getValueAt; inserting a column shifts
     * every case after it.
     */
    private final ColumnSpec[] columns = new ColumnSpec[]{new ColumnSpec("#", "[30:30:80]", Integer.class),
            new ColumnSpec(Messages.getString("dlg.toplist.user"), "[30:160:300]", String.class),
            new ColumnSpec(Messages.getString("dlg.toplist.schema"), "[30:160:300]", String.class),
            new ColumnSpec(Messages.getString("dlg.toplist.query"), "[30:460:2000]", String.class),
            new ColumnSpec("", "[30:40:150]", LinkLabel.class),
            new ColumnSpec("", "[40:70:150]", LinkLabel.class),
            new ColumnSpec(Messages.getString("dlg.toplist.rating"), "[70:100:200]", QueryRating.class),
            new ColumnSpec(Messages.getString("dlg.toplist.threads"), "[70:120:200]", Double.class),
            new ColumnSpec(Messages.getString("dlg.toplist.totaltime"), "[70:80:200]", Long.class)};

    @Override
    public final Object valueAt(int rowIndex, int columnIndex) {
        // Column 3 has two forms. valueAt returns the formatted query text limited to 10000, or
        // the text of the query id when there is no query. getValueAt returns the query text.
        if (columnIndex == 3) {
            QueryStat stat = (QueryStat) getRowValue(rowIndex);

            if (stat == null) {
                return null;
            } else if (stat.query != null) {
                return TopListsPanel.formatExampleText(stat.query.id,
                        10000);
            } else {
                return TopListsPanel.formatQueryText(stat.queryId,
                        10000);
            }
        }
        return getValueAt(rowIndex, columnIndex);
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        QueryStat item = (QueryStat) getRowValue(rowIndex);

        if (item == null) {
            return null;
        }

        switch (columnIndex) {
            case 0:
                // Rank is one-based: row 0 shows 1 and row 9 shows 10.
                return Integer.valueOf(rowIndex + 1);
            case 1:
                return item.user.name;
            case 2:
                return item.schema.name;
            case 3:
                return item.queryText;
            case 4: {
                LinkLabel linkLabel = new LinkLabel(Messages.getString("dlg.toplist.normalized"));
                // A new LinkLabel is created on every call. Its click action shows the query text.
                linkLabel.addActionListener(TopListsPanel.showQueryTextAction(item.queryId));
                return linkLabel;
            }
            case 5: {
                LinkLabel linkLabel = new LinkLabel(Messages.getString("dlg.toplist.example"));
                // item.query is passed as it is and is null for rows without an example.
                linkLabel.addActionListener(TopListsPanel.showExampleTextAction(item.query));
                return linkLabel;
            }
            case 6:
                // A row without a query example has no rating, so the cell stays empty.
                if (item.query == null) {
                    return null;
                } else {
                    return (item.query.rating);
                }
            case 7:
                return (item.usage);
            case 8:
                return item.elapsedMillis;
            default:
                throw new IllegalArgumentException("Invalid columnIndex " + columnIndex);
        }
    }

    @Override
    public final String getCellText(int rowIndex, int columnIndex) {
        QueryStat item = (QueryStat) getRowValue(rowIndex);

        if (item == null) {
            return null;
        }

        // Only the rating column gets display text, from describe(). Every other column, and a row
        // with no query or no rating, gives null.
        if (columnIndex == 6 && item.query != null && item.query.rating != null) {
            return (item.query.rating.describe());
        } else {
            return null;
        }
    }

    @Override
    public final ColumnSpec[] getColumns() {
        return columns;
    }

    @Override
    public final ExplainEntry find(int index) {
        String statement;
        QueryStat stat = (QueryStat) getRowValue(index);
        // The fetched full example is written back into the row's query field, so later reads of
        // this row see the fetched record.
        if (stat.query != null) {
            // fetch full version of query text
            stat.query = Database.getQueryExamples().findById(stat.query.id, true);
            statement = stat.query.text;
        } else {
            // Integer.MAX_VALUE passes the query id without a length limit.
            statement = TopListsPanel.formatQueryText(stat.queryId, Integer.MAX_VALUE);
        }
        // The statement goes with the schema name and the possibly refreshed query record, which
        // is null when the row had no example.
        return ExplainEntry.create(statement, stat.schema.name,
                stat.query);
    }
}

/*
 * Table model for top queries with the same nine columns as the locked-queries list, plus hiding
 * of query details on some rows. When the license reports free-tier slots, rows 1 up to that count
 * are locked. valueAt, getValueAt and find each check isRowLocked. A locked row still shows rank,
 * user, schema, usage and time, but no query text, links or rating, and it gives no ExplainEntry.
 */
package unnamed;

final class TopQueriesModel extends ResultModelBase implements Lookup, CellValueSource {

    private final ColumnSpec[] columns = new ColumnSpec[]{
            new ColumnSpec("#", "[30:30:80]", Integer.class),
            new ColumnSpec(Messages.getString("dlg.toplist.user"), "[30:100:300]", String.class),
            new ColumnSpec(Messages.getString("dlg.toplist.schema"), "[30:100:300]", String.class),
            new ColumnSpec(Messages.getString("dlg.toplist.query"), "[30:500:2000]", String.class),
            new ColumnSpec("", "[30:40:150]", LinkLabel.class),
            new ColumnSpec("", "[40:70:150]", LinkLabel.class),
            new ColumnSpec(Messages.getString("dlg.toplist.rating"), "[70:120:200]", QueryRating.class),
            new ColumnSpec(Messages.getString("dlg.toplist.threads"), "[70:120:200]", Double.class),
            new ColumnSpec(Messages.getString("dlg.toplist.totaltime"), "[70:90:200]", Long.class)
    };

    @Override
    public final ColumnSpec[] getColumns() {
        return columns;
    }

    @Override
    public final Object valueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 3) {

            // For a locked row this returns null before the row is even read.
            if (isRowLocked(rowIndex)) {
                return null;
            }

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
    public final String getCellText(int rowIndex, int columnIndex) {
        QueryStat item = (QueryStat) getRowValue(rowIndex);

        if (item == null) {
            return null;
        }

        // Only the rating column has cell text, and only when a rating exists; every other case
        // returns null.
        if (columnIndex == 6) {
            if (item.query != null && item.query.rating != null) {
                return (item.query.rating.describe());
            }
        }
        return null;
    }

    /**
     * Zero slots means no row is locked. Otherwise row 0 stays visible and rows 1 up to the slot
     * count are locked. With 3 slots, rows 1, 2 and 3 are hidden, while rows 0, 4 and later show
     * everything.
     */
    private static boolean isRowLocked(int rowIndex) {
        if (License.cached.getFreeTierSlots() == 0) {
            return false;
        }

        if (rowIndex > 0 && rowIndex < License.cached.getFreeTierSlots() + 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        QueryStat item = (QueryStat) getRowValue(rowIndex);

        if (item == null) {
            return null;
        }

        switch (columnIndex) {
            case 0:
                return Integer.valueOf(rowIndex + 1);
            case 1:
                return item.user.name;
            case 2:
                return item.schema.name;
            case 3:
                if (isRowLocked(rowIndex)) {
                    // A placeholder padded with spaces on both sides takes the place of the query
                    // text.
                    return "            /* " + Messages.getString("dlg.toplist.upgradetosee") + " */            ";
                } else {
                    return item.queryText;
                }
            case 4: {
                // Locked rows get no link labels, so their query text and query details cannot be
                // opened.
                if (isRowLocked(rowIndex)) {
                    return null;
                } else {
                    LinkLabel linkLabel = new LinkLabel(Messages.getString("dlg.toplist.normalized"));
                    linkLabel.addActionListener(TopListsPanel.showQueryTextAction(item.queryId));
                    return linkLabel;
                }
            }
            case 5: {
                if (isRowLocked(rowIndex)) {
                    return null;
                } else {
                    LinkLabel linkLabel = new LinkLabel(Messages.getString("dlg.toplist.example"));
                    linkLabel.addActionListener(TopListsPanel.showExampleTextAction(item.query));
                    return linkLabel;
                }
            }
            case 6:
                if (isRowLocked(rowIndex)) {
                    return null;
                } else {
                    if (item.query == null) {
                        return null;
                    } else {
                        return (item.query.rating);
                    }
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
    public final ExplainEntry find(int index) {
        // A locked row gives no ExplainEntry, so callers receive null for it.
        if (isRowLocked(index)) {
            return null;
        }
        String statement;
        QueryStat stat = (QueryStat) getRowValue(index);
        // For an unlocked row the full example is fetched and written back into the row's query
        // field.
        if (stat.query != null) {
            // fetch full version of query text
            stat.query = Database.getQueryExamples().findById(stat.query.id, true);
            statement = stat.query.text;
        } else {
            // Integer.MAX_VALUE passes the query id to formatQueryText without a length limit.
            statement = TopListsPanel.formatQueryText(stat.queryId, Integer.MAX_VALUE);
        }
        return ExplainEntry.create(statement, stat.schema.name,
                stat.query);
    }
}

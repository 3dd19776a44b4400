/*
 * Table model for the live transactions panel: each row is an InnodbTransaction shown in eleven
 * columns addressed by literal indexes matching the columns array. It supplies display values,
 * full query text for column 5 and rating text for column 7, and find creates a per-row explain
 * record on demand.
 */
package unnamed;

final class TransactionsTableModel extends LayoutTableModel implements Lookup, CellValueSource {

  private final ColumnSpec[] columns = {
      new ColumnSpec(Messages.getString("dlg.toplist.txnid"),   "[30:100:300]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.user"),             "[30:100:300]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.ip"),               "[30:100:300]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.schema"),           "[30:100:300]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.threadid"),     "[30:100:300]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.recentquery"),"[30:460:2000]", String.class),
      new ColumnSpec("",                      "[30:40:150]", LinkLabel.class),
      new ColumnSpec(Messages.getString("dlg.toplist.rating"),           "[70:100:200]", QueryRating.class),
      new ColumnSpec(Messages.getString("dlg.toplist.rowslocked"),      "[30:170:220]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.rowsmodified"),    "[30:110:130]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.duration"),         "[30:110:130]", Long.class)
  };

  @Override
  public final ColumnSpec[] getColumns () {
    return columns;
  }

  @Override
  public final Object getValueAt (final int rowIndex, final int columnIndex) {
    final InnodbTransaction row = (InnodbTransaction) getRowValue(rowIndex);
    if (row == null) {
      return null;
    }
    switch (columnIndex) {
      // Indexes follow the columns array: 5 is the recent query, 6 the link, 7 the rating and 10
      // the duration.
      case 0: return row.transactionId;
      case 1: return row.user;
      case 2: return row.host;
      case 3: return row.schema;
      case 4: return row.threadId;
      case 5: return row.recentQuery;
      case 6: {
        LinkLabel linkLabel = new LinkLabel(Messages.getString("dlg.toplist.full"));
        linkLabel.addActionListener((e) -> {
          // An empty query text makes the link do nothing.
          if (row.queryText.isEmpty())
            return;
          QueryTextDialog.getInstance().setText(row.queryText);
          QueryTextDialog.getInstance().setVisible(true);
        });
        return linkLabel;
      }
      case 7:
        return row.getRating();
      // The counts are turned into strings to match the String class these columns declare, so 42
      // becomes "42".
      case 8: return String.valueOf(row.rowsLocked);
      case 9: return String.valueOf(row.rowsModified);
      case 10: return row.duration;
    }
    throw new IllegalArgumentException("Invalid columnIndex " + columnIndex);
  }

  @Override
  public final Object valueAt (final int rowIndex, final int columnIndex) {
    // Column 5 yields the row's full queryText through SqlSimplifier.truncate with a limit of
    // 10000, not recentQuery; every other column falls back to getValueAt.
    if (columnIndex == 5) {
      final InnodbTransaction row = (InnodbTransaction) getRowValue(rowIndex);
      if (row == null) {
        return null;
      }
      return SqlSimplifier.truncate(row.queryText, 10000);
    }
    else {
      return getValueAt(rowIndex, columnIndex);
    }
  }

  @Override
  public final String getCellText(final int rowIndex, final int columnIndex) {
    final InnodbTransaction row = (InnodbTransaction) getRowValue(rowIndex);
    if (row == null)
      return null;
    // Text is given only when find has stored a record that has a result.
    if (columnIndex == 7 && row.cachedRecord != null && row.cachedRecord.getResult() != null) {
      return row.getRating().describe();
    }
    return null;
  }

  @Override
  public final ExplainEntry find(int rowIndex) {
    // Unlike the threads model, there is no shared cache: each transaction gets its own record on
    // the first call and keeps it on the row.
    InnodbTransaction txn = (InnodbTransaction) getRowValue(rowIndex);
    if (txn.cachedRecord == null) {
      txn.cachedRecord = ExplainEntry.create(txn.queryText, txn.schema, null);
    }
    return txn.cachedRecord;
  }
}

/*
 * Table model for the live threads panel: each row is a ThreadRow wrapping one process list entry,
 * shown in ten columns indexed by the COL_ constants. getValueAt supplies display values, while
 * valueAt and getCellText give alternate text for the query and rating columns. find resolves a
 * row's explain record on demand, after which the row's rating can appear.
 */
package unnamed;

import java.lang.ref.WeakReference;

final class ThreadsTableModel extends ResultModelBase implements Lookup, CellValueSource {

  /**
   * The order here must match the COL_ constants below; for example, the query column is index 4
   * and the rating column index 6.
   */
  private final ColumnSpec[] columns = {
      new ColumnSpec(Messages.getString("dlg.toplist.threadid"),   "[30:100:300]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.user"),   "[30:100:300]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.ip"),   "[30:100:300]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.schema"),   "[30:100:300]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.query"),   "[30:500:2000]", String.class),
      new ColumnSpec("",   "[30:40:150]", LinkLabel.class),
      new ColumnSpec(Messages.getString("dlg.toplist.rating"),   "[70:100:200]", QueryRating.class),
      new ColumnSpec(Messages.getString("dlg.toplist.state"),   "[50:150:300]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.command"),   "[30:100:300]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.duration"),   "[70:90:200]", Long.class)
  };

  @Override
  public final Object valueAt (final int row, final int column) {
    // Only the query column has a value here and all other columns give null; the text is passed
    // through SqlSimplifier.truncate with a limit of 10000.
    if (column == COL_QUERY) {
      final ThreadRow rec = (ThreadRow) getRowValue(row);
      if (rec == null) {
        return null;
      }
      else if (rec.getQueryText() == null || rec.getQueryText().length() == 0) {
        return "";
      }
      return SqlSimplifier.truncate(rec.getQueryText(), 10000);
    }
    return null;
  }

  @Override
  public final String getCellText (final int rowIndex, final int columnIndex) {
    final ThreadRow row = (ThreadRow) getRowValue(rowIndex);
    if (row == null)
      return null;
    // Text is given only once find has loaded a record with a result; otherwise null.
    if (columnIndex == COL_RATING && row.cachedRecord != null && row.cachedRecord.getResult() != null) {
      assert row.getRating() != null;
      return row.getRating().describe();
    }
    return null;
  }

  @Override
  public final ColumnSpec[] getColumns() {
    return columns;
  }

  final static int COL_THREAD_ID    = 0;
  final static int COL_USER         = 1;
  final static int COL_IP           = 2;
  final static int COL_SCHEMA       = 3;
  final static int COL_QUERY        = 4;
  final static int COL_FULL_QUERY   = 5;
  final static int COL_RATING       = 6;
  final static int COL_STATE        = 7;
  final static int COL_COMMAND      = 8;
  final static int COL_DURATION     = 9;

  @Override
  public final Object getValueAt (final int rowIndex, final int columnIndex) {
    final ThreadRow row = (ThreadRow) getRowValue(rowIndex);
    if (row == null) {
      return null;
    }

    final ProcessListItem thread = row.thread;
    switch (columnIndex) {
      case COL_THREAD_ID:
        return String.valueOf(thread.threadId);
      case COL_USER:
        return thread.user;
      case COL_IP:
        return thread.host;
      case COL_SCHEMA:
        return thread.schema;
      case COL_QUERY:
        return row.getQueryText();
      case COL_FULL_QUERY: {
        // A new link is built on each call; clicking it shows the raw thread.info, not the
        // getQueryText form, in the shared dialog.
        LinkLabel linkLabel = new LinkLabel(Messages.getString("dlg.toplist.full"));
        linkLabel.addActionListener((e) -> {
          QueryTextDialog.getInstance().setText(thread.info);
          QueryTextDialog.getInstance().setVisible(true);
        });
        return linkLabel;
      }
      case COL_RATING:
          // Null until find has set the row's record, and also while that record has no result.
          return row.getRating();
      case COL_STATE:
        return thread.state;
      case COL_COMMAND:
        return thread.command;
      case COL_DURATION: // Duration
        // The processlist time is in seconds; the column shows milliseconds.
        return thread.time * 1000L;
    }
    throw new IllegalArgumentException("Invalid columnIndex " + columnIndex);
  }

  @Override
  public final ExplainEntry find (final int rowIndex) {
    final ThreadRow rec = (ThreadRow) getRowValue(rowIndex);
    if (rec.cachedRecord == null) {
      final String queryText = rec.getQueryText();
      final WeakReference ref = (WeakReference) rec.owner.queryRecordCache.get(queryText);
      rec.cachedRecord = ref == null ? null : (ExplainEntry) ref.get();
      if (rec.cachedRecord == null) {
        rec.cachedRecord = ExplainEntry.create(queryText, rec.thread.schema, null);
        rec.owner.queryRecordCache.put(queryText, new WeakReference(rec.cachedRecord));
      }
    }
    return rec.cachedRecord;
  }
}

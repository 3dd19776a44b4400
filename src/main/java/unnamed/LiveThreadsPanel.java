/*
 * Lists server threads that are running a statement, taken from the current monitor's latest
 * process snapshot. Each refresh keeps one entry per thread id in id order, passes the rows
 * through the summary panel's filter and hands them to the ThreadsTableModel.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LiveThreadsPanel extends TopListsPanel {

  private final static int MAX_WIDTH = 120;

  private final static int COL_USER  = 4;
  private final static int COL_IP    = 5;
  private final static int COL_SCHEMA= 6;

  private static final int MAX_QUERY_LENGTH = 100;

  private List rows = new ArrayList();

  public LiveThreadsPanel () {
    super("dlg.LiveThreadsPanel.info", "dlg.TopListsPanel.livethreads", ThreadsTableModel.COL_RATING, new ThreadsTableModel());
    SubscriberRegistrar.register(this);
  }

  /**
   * Rebuilds row data from the current process list and sends update to table.
   */
  @Override
  protected final void refresh () {
    super.refresh();
    final Map rowMap = new TreeMap();
    // Without a current monitor the method returns early and the table keeps its old rows.
    final StatusMonitor monitor = (StatusMonitor) LogRecorder.instance.currentMonitor.get();
    if (monitor == null)
      return;
    final List<ProcessListItem> source = (List<ProcessListItem>) monitor.snapshotProcesses.get();
    for (final ProcessListItem plItem: source) {
      if (plItem.info.length() == 0) {
        continue;
      }

      // we can get multiple rows with same id - keep the one created last
      final ThreadRow row = (ThreadRow) rowMap.get(plItem.threadId);
      // When two entries have equal created times, the one later in the list wins.
      if (row != null && row.thread.created.after(plItem.created)) {
        continue;
      }

      rowMap.put(plItem.threadId, new ThreadRow(this, plItem));
    }
    rows.clear();
    rows.addAll(rowMap.values());
    rows = summaryPanel.filter(rows);
    model.setRows(rows);
  }

  @Override
  protected final void buildUi(final ResultTable table) {
    super.buildUi(table);
    table.setDefaultRenderer(Date.class, new ThreadDateRenderer(this));
  }

  /**
   * Keyed by simplified query text and holding weak references to explain records; ThreadRow and
   * ThreadsTableModel.find read and fill it.
   */
  Map queryRecordCache = new HashMap();

}

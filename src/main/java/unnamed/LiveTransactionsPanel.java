/*
 * Shows live InnoDB transactions in a table under a status header and a row of filter, refresh and
 * save controls. Refreshes come from the refresh button, from filter changes and from
 * RefreshEvents received through SubscriberRegistrar. While the panel is hidden, an event only
 * sets autoRefresh, and the refresh runs when the panel is shown again. A lost connection shows a
 * warning instead of new rows.
 */
package unnamed;

import org.bushe.swing.event.annotation.EventSubscriber;

import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public final class LiveTransactionsPanel extends JPanel {

  private static final int MAX_ROWS = 100;
  private TransactionsTableModel transactionsTable = new TransactionsTableModel();

  private final static int QUERY_COLUMN = 5;
  private final static int FULL_QUERY_COLUMN = 6;
  private final static int RATING_COLUMN = 7;

  private static int MAX_TEXT_LENGTH = 10000;

  private Logger logger = Logger.getLogger(getClass());

  /**
   * True means a refresh is owed; it is set while the panel is hidden and cleared at the start of
   * each refresh.
   */
  private boolean autoRefresh = true;
  /**
   * Created in buildButtonPanel, so refresh must not run before initLayout.
   */
  private FilterPanel filterBox = null;

  private JScrollPane scrollPane;
  private JPanel buttonPanel;
  private HeaderTextArea statusLabel;

  @EventSubscriber
  public final void onEvent (final RefreshEvent event) {
    // A hidden panel skips the query and only marks its data stale.
    if (isVisible()) {
      refresh();
    }
    else {
      autoRefresh = true;
    }
  }

  private void refreshIfVisible () {
    if (isVisible()) {
      refresh();
    }
    else
      autoRefresh = true;
  }

  @Override
  public final void setVisible (final boolean isVisible) {
    final boolean wasVisible = isVisible();
    super.setVisible(isVisible);
    // Showing a hidden panel always refreshes; calling setVisible(true) on an already visible
    // panel refreshes only if autoRefresh is still true.
    if (isVisible && (autoRefresh || wasVisible == false))
      refresh();
  }

  private void refresh () {
    // Cleared before the query, so a failed fetch still counts as done.
    autoRefresh = false;
    try {
      // The query runs through SwingTasks.supplyWithTimer, and the filter box narrows the result
      // before it replaces the table rows.
      final List source = (List) SwingTasks.supplyWithTimer((Supplier<List>) DiagnosticQueries::listInnodbLocks);
      final List results = filterBox.filter(source);
      transactionsTable.setRows(results);
      scrollPane.setVisible(true);
      buttonPanel.setVisible(true);
      statusLabel.setText(Messages.getString("dlg.LiveTransactionsPanel.info"));
    }
    catch (final DatabaseException e) {
      // Only a non-transient connection failure is handled here; every other DatabaseException
      // propagates to the caller, and the table keeps its previous rows.
      if ((((SQLException) e.getCause()) instanceof SQLNonTransientConnectionException) == false)
        throw e;
      logger.debug("Failed to get top list " + e.getMessage(), e);
      JOptionPane.showMessageDialog(ThreadTimeline.frame, Messages.getString ("err.failedtoconnect.text"), Messages.getString("err.failedtoconnect.title"), JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * @return the transactions table as CSV text
   */
  private String getCsv () {
    return transactionsTable.toCsv();
  }

  /**
   * Publishes the transactions table as CSV for saving
   */
  private void exportCsv() {
    SubscriberRegistrar.publish(new DataPaths(transactionsTable.toCsv(), Messages.getString("dlg.TopListsPanel.livetransactions")));
  }

  private void buildButtonPanel(){
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new MigLayout("insets 0, fill"));

    filterBox = new FilterPanel();
    // Changing the filter re-runs the full fetch, not just the filter.
    filterBox.listener = event -> refresh();
    buttonPanel.add(filterBox, "align right");

    final JButton refreshButton = new JButton(Messages.getString("dlg.TopListsPanel.refresh"));
    refreshButton.addActionListener(event -> refresh());
    buttonPanel.add(refreshButton, "align right");

    final JButton saveButton = new JButton(Messages.getString("dlg.TopListsPanel.savetocsv"));
    // Export is allowed only when the current context permits it; the button is still added when
    // disabled.
    saveButton.setEnabled(ContextHolder.context.allowsExport());
    saveButton.addActionListener(event -> {
      SubscriberRegistrar.publish(new DataPaths(transactionsTable.toCsv(), Messages.getString("dlg.TopListsPanel.livetransactions")));
    });
    buttonPanel.add(saveButton, "align right");

    add(buttonPanel, "align right, wrap");
  }

  public LiveTransactionsPanel () {
    super();
    // The UI is built before registering, so events cannot reach refresh while filterBox is still
    // null.
    initLayout(transactionsTable);
    SubscriberRegistrar.register(this);
  }

  private void initLayout(final TransactionsTableModel t) {
    setLayout(new MigLayout("fill, insets 0"));

    final ResultTable table = new ResultTable(t);

    final JMenuItem explainItem = new JMenuItem(Messages.getString("menu.explain"));
    explainItem.addActionListener(ItemValuePairData.createRowActionListener(table));
    // Explain is enabled only while a row is selected; the next line sets the initial state
    // because the listener fires only on changes.
    table.getSelectionModel().addListSelectionListener(e -> explainItem.setEnabled(!table.getSelectionModel().isSelectionEmpty()));
    explainItem.setEnabled(!table.getSelectionModel().isSelectionEmpty());
    table.getComponentPopupMenu().add(explainItem);

    table.setDefaultRenderer(QueryRating.class, RatingRenderer.INSTANCE);
    table.setDefaultRenderer(Long.class, new SecondsCellRenderer());
    table.setDefaultRenderer(LinkLabel.class, new LinkLabelRenderer());
    // RATING_COLUMN is the rating column index in TransactionsTableModel.
    table.addMouseListener(ItemValuePairData.createColumnClickListener(RATING_COLUMN));
    table.addMouseListener(new ActionCellMouseAdapter());
    table.setDefaultRenderer(Date.class, new TransactionDateRenderer(this));

    scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    this.statusLabel = new HeaderTextArea("");
    // The header, the button panel and the table are added in this order, each on its own row.
    add(statusLabel, "growx, wrap");

    buildButtonPanel();

    add(scrollPane, "grow, wrap");
  }
}

package unnamed;

import org.bushe.swing.event.annotation.EventSubscriber;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Super class for all panels displaying top lists.
 * 
 */
public abstract class TopListsPanel extends JPanel {

  @EventSubscriber
  public void onRefreshEvent(final RefreshEvent event) {
    refreshOrMark();
  }

  @EventSubscriber
  public void onUpdateEvent(final ContextEvent event) {
    refreshOrMark();
  }

  /**
   * A visible panel is refreshed at once. A hidden one only records the need and is refreshed
   * when it is next shown.
   */
  private void refreshOrMark() {
    if (isVisible()) {
      refresh();
    } else {
      needsRefresh = true;
    }
  }

  /**
   * Overridden to refresh model on display.
   */
  @Override
  public void setVisible(final boolean isVisible) {
    // The panel is made visible before any pending refresh is handled.
    super.setVisible(isVisible);

    if (isVisible && needsRefresh) {
      refresh();
    }
  }

  /**
   * Clears the deferred flag; overrides should call this so a later setVisible does not refresh
   * again.
   */
  protected void refresh() {
    needsRefresh = false;
  }

  private static int maxRows = 10000;

  /**
   * If true, data needs to be refreshed.
   */
  private boolean needsRefresh = true;

  private Logger log = Logger.getLogger(this.getClass());

  protected final ResultModelBase model;

  private final String title;

  private final String description;

  protected FilterPanel summaryPanel = null;

  private final int actionColumn;


  /**
   * Initializes this panel.
   * 
   * @param descriptionKey the key for description of this panel. Passed through
   *        the Messages object for internationalization.
   */
  TopListsPanel(final String descriptionKey, final String titleKey, final int actionColumn, final ResultModelBase model) {
    this.model = model;
    this.actionColumn = actionColumn;
    this.title = Messages.getString(titleKey);
    this.description = Messages.getString(descriptionKey);

    final ResultTable table = new ResultTable(model);
    buildUi(table);
  }

  /**
   * Builds the layout around the given table.
   */
  protected void buildUi(final ResultTable table) {
    setLayout(new MigLayout("fill, insets 0"));

    final JMenuItem explainAction = new JMenuItem(Messages.getString("menu.explain"));
    explainAction.addActionListener(ItemValuePairData.createRowActionListener(table));
    // The explain item is enabled only while a row is selected. The line after this sets the
    // starting state, since no selection event has fired yet.
    table.getSelectionModel().addListSelectionListener(e -> explainAction.setEnabled(!table.getSelectionModel().isSelectionEmpty()));
    explainAction.setEnabled(!table.getSelectionModel().isSelectionEmpty());
    table.getComponentPopupMenu().add(explainAction);

    // custom renderer for displaying floats
    table.setDefaultRenderer(Double.class, new RatioCellRenderer());
    // custom renderer for displaying seconds
    table.setDefaultRenderer(Long.class, new SecondsCellRenderer());
    // custom renderer for displaying ratings
    table.setDefaultRenderer(QueryRating.class, RatingRenderer.INSTANCE);
    // custom renderer for displaying query text summary
    table.setDefaultRenderer(LinkLabel.class, new LinkLabelRenderer());
    // mouse handling for the action column
    table.addMouseListener(ItemValuePairData.createColumnClickListener(actionColumn));
    table.addMouseListener(new ActionCellMouseAdapter());

    // constrain scroll pane width
    final JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    add(new HeaderTextArea(description), "growx, wrap");

    // second row with summary panel and save button
    final JPanel panel = new JPanel();
    panel.setLayout(new MigLayout("insets 0, fill"));
    summaryPanel = new FilterPanel();
    // Changes in the summary panel refresh this list.
    summaryPanel.listener = e -> refresh();
    panel.add(summaryPanel, "align right");
    JButton exportButton;
    panel.add(exportButton = new JButton(Messages.getString("dlg.TopListsPanel.savetocsv")), "align right");
    // The button stays disabled unless the context allows export.
    exportButton.setEnabled(ContextHolder.context.allowsExport());
    exportButton.addActionListener(e -> {
      SubscriberRegistrar.publish(new DataPaths(model.toCsv(), title));
    });
    add(panel, "align right, wrap");

    add(scrollPane, "grow");
  }

  /**
   * Returns null for a null id, a missing example, or an example without text.
   */
  protected static String formatExampleText(final QueryExampleId queryExampleId, final int maxChars) {
    if (queryExampleId == null) {
      return null;
    }
    final QueryEntry example = Database.getQueryExamples().findById(queryExampleId, true);
    if (example != null && example.text != null) {
      return SqlSimplifier.truncate(example.text, maxChars);
    } else {
      return null;
    }
  }

  /**
   * Returns null when no entry is found for the id.
   */
  protected static String formatQueryText(final QueryId queryId, final int maxChars) {
    final QueryText handle;
    if ((handle = (QueryText) QueryTable.INSTANCE.fetchById(queryId)) != null) {
      return SqlSimplifier.truncate(handle.text, maxChars);
    }
    return null;
  }

  private void exportCsv() {
    SubscriberRegistrar.publish(new DataPaths(model.toCsv(), title));
  }

  private void buildPanel() {
    final JPanel panel = new JPanel();
    panel.setLayout(new MigLayout("insets 0, fill"));
    summaryPanel = new FilterPanel();
    summaryPanel.listener = e -> refresh();
    panel.add(summaryPanel, "align right");
    final JButton exportButton;
    panel.add(exportButton = new JButton(Messages.getString("dlg.TopListsPanel.savetocsv")), "align right");
    exportButton.setEnabled(ContextHolder.context.allowsExport());
    exportButton.addActionListener(e -> {
      SubscriberRegistrar.publish(new DataPaths(model.toCsv(), title));
    });
    add(panel, "align right, wrap");
  }

  protected static ActionListener showExampleTextAction(final QueryEntry example) {
    // Does nothing when example is null.
    return e -> {
      if (example != null) {
        // Integer.MAX_VALUE is passed as the character limit, so the full text is requested.
        QueryTextDialog.getInstance().setText(formatExampleText(example.id, Integer.MAX_VALUE));
        QueryTextDialog.getInstance().setVisible(true);
      }
    };
  }

  protected static ActionListener showQueryTextAction(final QueryId queryId) {
    return e -> {
      QueryTextDialog.getInstance().setText(formatQueryText(queryId, Integer.MAX_VALUE));
      QueryTextDialog.getInstance().setVisible(true);
    };
  }
}

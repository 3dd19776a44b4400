/*
 * A top-list panel of the largest tables, built on LargestTablesModel, whose Long columns are
 * drawn by SizeCellRenderer as megabytes. It adds a refresh button wired to refresh() and
 * registers with SubscriberRegistrar; its ContextEvent handler has an empty body.
 */
package unnamed;

import org.bushe.swing.event.annotation.EventSubscriber;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Shows the largest tables.
 */
public final class LargestTablesPanel extends TopListPanel
{
  private static final int ROW_LIMIT = 200;

  public LargestTablesPanel()
  {
    super("dlg.largesttables.title", "dlg.TopListsPanel.largesttables", "dlg.LargestTablesPanel.info", new LargestTablesModel());
    // Only cells whose column class is Long go through the megabyte renderer.
    table.setDefaultRenderer(Long.class, new SizeCellRenderer());
    SubscriberRegistrar.register(this);
  }

  @Override
  @EventSubscriber
  public final void onRefreshEvent(ContextEvent event) {
  }

  @Override
  protected final void addExtraControls(JPanel panel) {
    // Each click calls refresh() from the superclass.
    JButton refreshButton = new JButton(Messages.getString("dlg.TopListsPanel.refresh"));
    panel.add(refreshButton, "align right");    

    refreshButton.addActionListener(event -> refresh());
  }
}

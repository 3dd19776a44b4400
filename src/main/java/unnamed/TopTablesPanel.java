/*
 * Top-list panel for tables: gives TopListPanel its title, tab and info message keys with a new
 * TopTablesModel, then registers itself.
 */
package unnamed;

public final class TopTablesPanel extends TopListPanel {

    private static final int ROW_LIMIT = 200;

    public TopTablesPanel() {
        super("dlg.toptables.title", "dlg.TopListsPanel.toptables", "dlg.TopTablesPanel.info",
                new TopTablesModel());
        SubscriberRegistrar.register(this);
    }
}

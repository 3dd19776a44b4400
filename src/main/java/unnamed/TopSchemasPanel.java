/*
 * Top-list panel for schemas: gives TopListPanel its title, tab and info message keys with a new
 * TopSchemasModel, then registers itself for events.
 */
package unnamed;

public final class TopSchemasPanel extends TopListPanel {

    private static final int ROW_LIMIT = 200;

    public TopSchemasPanel() {
        super("dlg.topschemas.title", "dlg.TopListsPanel.topschemas", "dlg.TopSchemasPanel.info",
                new TopSchemasModel());
        SubscriberRegistrar.register(this);
    }
}

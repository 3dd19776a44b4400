/*
 * Top-list panel for states: gives TopListPanel its title, tab and info message keys with a new
 * TopStatesModel, then registers itself.
 */
package unnamed;

public final class TopStatesPanel extends TopListPanel {

    private static final int ROW_LIMIT = 200;

    public TopStatesPanel() {
        super("dlg.topstates.title", "dlg.TopListsPanel.topstates", "dlg.TopStatesPanel.info",
                new TopStatesModel());
        SubscriberRegistrar.register(this);
    }
}

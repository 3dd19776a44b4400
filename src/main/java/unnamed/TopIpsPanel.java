/*
 * Top-list panel for hosts: passes its title, tab and info message keys with a new TopIpsModel to
 * TopListPanel, then registers itself for events.
 */
package unnamed;

public final class TopIpsPanel extends TopListPanel {

    private static final int ROW_LIMIT = 200;

    public TopIpsPanel() {
        super("dlg.topips.title", "dlg.TopListsPanel.topips", "dlg.TopIpsPanel.info",
                new TopIpsModel());
        SubscriberRegistrar.register(this);
    }
}

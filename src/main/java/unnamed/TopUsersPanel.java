/*
 * Top-users panel built from TopListPanel with its title, label and info message keys and a
 * TopUsersTableModel, registering itself with SubscriberRegistrar.
 */
package unnamed;

public final class TopUsersPanel extends TopListPanel {

    private static final int maxUsers = 200;

    public TopUsersPanel() {
        super("dlg.TopUsersPanel.title",
                "dlg.TopListsPanel.topusers",
                "dlg.TopUsersPanel.info",
                new TopUsersTableModel());
        SubscriberRegistrar.register(this);
    }

}

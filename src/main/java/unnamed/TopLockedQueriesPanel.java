package unnamed;

import java.util.List;
import java.util.function.Supplier;

public final class TopLockedQueriesPanel extends TopListsPanel {

    private static final int ROW_LIMIT = 100;

    public TopLockedQueriesPanel() {
        super("dlg.TopLockedQueriesPanel.info", "dlg.TopListsPanel.lockedqueries",
                6, new LockedQueriesModel());
        SubscriberRegistrar.register(this);
    }

    @Override
    protected final void refresh() {
        // The superclass runs first, then the rows are reloaded for the current window range.
        super.refresh();
        // Unlike TopQueriesPanel, no row limit is passed. The result still goes through summaryPanel
        // before it reaches the model.
        List previousEntries = (List) SwingTasks.supplyWithTimer((Supplier<List>) () -> summaryPanel.filter(
                TopUsageQueries.topQueries(
                        RangeModel.INSTANCE.getWindowRange())));

        model.setRows(previousEntries);
    }
}

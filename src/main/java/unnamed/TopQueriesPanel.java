package unnamed;

import java.util.List;
import java.util.function.Supplier;

public final class TopQueriesPanel extends TopListsPanel {

    private static final int ROW_LIMIT = 100;

    public TopQueriesPanel() {
        super("dlg.TopQueriesPanel.info", "dlg.TopListsPanel.topqueries",
                6, new TopQueriesModel());
        SubscriberRegistrar.register(this);
    }

    @Override
    protected final void refresh() {
        super.refresh();
        // Loads at most ROW_LIMIT (100) queries for the current window range and filters them
        // through summaryPanel before setting them on the model.
        List result = (List) SwingTasks.supplyWithTimer((Supplier<List>) () -> summaryPanel.filter(
                TopUsageQueries.topQueriesExcludingStates(RangeModel.INSTANCE.getWindowRange(), ROW_LIMIT)));
        model.setRows(result);
    }
}

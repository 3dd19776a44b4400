/*
 * On a delete-selection request, deletes the data inside the current window range in a busy task
 * and reloads the remaining time range into RangeModel. It then redraws the chart at full extent
 * and marks the project as changed.
 */
package unnamed;

import org.bushe.swing.event.annotation.EventSubscriber;

public final class DataRangeRefresher {

    @EventSubscriber
    public final void refreshDataRange(DeleteSelectionRequest event) {
        DateRange windowRange = RangeModel.INSTANCE.getWindowRange();
        // The window range is read before the task, so the deletion uses the range shown when the
        // request arrived.
        DateRange newDataRange = SwingTasks.supplyBusy(()->{
            Database.deleteRange(windowRange);
            return TopUsageQueries.getTimeRange();
        });
        RangeModel.INSTANCE.setDataRange(newDataRange);
        ChartController.showAll();
        ChartController.getInstance().refreshSeries();
        AppStatus.setActive(true);
    }

    /**
     * Performs the same delete, reload and redraw steps as refreshDataRange without needing an
     * event.
     */
    private static void resetDataRange() {
        DateRange windowRange = RangeModel.INSTANCE.getWindowRange();
        DateRange newDataRange = SwingTasks.supplyBusy(()->{
            Database.deleteRange(windowRange);
            return TopUsageQueries.getTimeRange();
        });
        RangeModel.INSTANCE.setDataRange(newDataRange);
        ChartController.showAll();
        ChartController.getInstance().refreshSeries();
        AppStatus.setActive(true);
    }
}

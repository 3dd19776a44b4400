package unnamed;

/**
 * Creates the chart controller, showing the Threads preset, and the handler of Edit › Delete selection.
 */
public final class ChartsModule {
    // Held here because the bus keeps its subscribers weakly.
    private static ChartController controller;
    private static DataRangeRefresher refresher;

    private ChartsModule() {
    }

    public static void init() {
        controller = ChartController.getInstance();
        // The project DB opened at start-up (fresh or recovered) shows like one opened later.
        controller.showThreadsPreset();
        refresher = new DataRangeRefresher();
        SubscriberRegistrar.register(refresher);
    }
}

package unnamed;

/**
 * Creates the chart controller and the handler of Edit › Delete selection.
 */
public final class ChartsModule {
    // Held here because the bus keeps its subscribers weakly.
    private static ChartController controller;
    private static DataRangeRefresher refresher;

    private ChartsModule() {
    }

    public static void init() {
        controller = ChartController.getInstance();
        refresher = new DataRangeRefresher();
        SubscriberRegistrar.register(refresher);
    }
}

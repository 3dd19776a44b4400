package unnamed;

/**
 * Registers the CSV export of the top lists.
 */
public final class TablesModule {
    // Held here because the bus keeps its subscribers weakly.
    private static CsvReportExporter exporter;

    private TablesModule() {
    }

    public static void init() {
        exporter = new CsvReportExporter();
        SubscriberRegistrar.register(exporter);
    }
}

package unnamed;

/**
 * Creates the line chart settings dialog, which the toolbar opens by event; the toolbar itself
 * registers when the main window builds it.
 */
public final class ToolbarModule {
    private ToolbarModule() {
    }

    public static void init() {
        LineChartSettingsDialog.getInstance();
    }
}

package unnamed;

/**
 * Creates the connection settings dialog and registers the loader of the chosen bookmark.
 */
public final class ConnectionModule {
    // Held here because the bus keeps its subscribers weakly.
    private static ConnectionLoader loader;

    private ConnectionModule() {
    }

    public static void init() {
        ConnectionSettingsDialog.getInstance();
        loader = new ConnectionLoader();
        SubscriberRegistrar.register(loader);
    }
}

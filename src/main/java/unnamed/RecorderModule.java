package unnamed;

/**
 * Registers the handler that stops the recorder on StopAction. It does not start a recording.
 */
public final class RecorderModule {
    private static final RecorderModule instance = new RecorderModule();
    // Held here because the bus keeps its subscribers weakly.
    private ProjectStopper stopper;

    private RecorderModule() {
    }

    public static RecorderModule getInstance() {
        return instance;
    }

    public void start() {
        if (stopper == null) {
            stopper = new ProjectStopper();
            SubscriberRegistrar.register(stopper);
        }
    }
}

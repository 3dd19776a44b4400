package unnamed;

/**
 * Starts the update check in the background when the last one is older than a day.
 */
public final class SchedulerModule {
    /** One day. */
    static final long CHECK_PERIOD = 24L * 60 * 60 * 1000;

    private SchedulerModule() {
    }

    public static void init() {
        final long now = System.currentTimeMillis();
        if (now - AppSettings.getLastCheckTime() > CHECK_PERIOD) {
            Thread thread = new Thread(() -> {
                UpdateChecker.instance.checkForUpdates();
                AppSettings.setLastCheckTime(now);
            }, "UpdateCheck");
            thread.setDaemon(true);
            thread.start();
        }
    }
}

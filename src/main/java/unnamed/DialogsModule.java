package unnamed;

/**
 * Creates the recording settings and EXPLAIN dialogs, which open by event.
 */
public final class DialogsModule {
    private DialogsModule() {
    }

    public static void init() {
        RecordingSettingsDialog.getInstance();
        ExplainDialog.getInstance();
    }
}

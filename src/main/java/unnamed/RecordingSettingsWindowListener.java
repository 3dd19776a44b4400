package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Makes closing the window act like OK: windowClosing calls the dialog's onOk with a null event,
 * which onOk never reads.
 */
final class RecordingSettingsWindowListener extends WindowAdapter {
    public final void windowClosing(WindowEvent evt) {
        dialog.onOk(null);
    }

    RecordingSettingsWindowListener(RecordingSettingsDialog dialog) {
        super();
        this.dialog = dialog;
    }

    private RecordingSettingsDialog dialog;
}

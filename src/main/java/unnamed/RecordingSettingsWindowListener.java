package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class RecordingSettingsWindowListener extends WindowAdapter {
    /**
     * Closing the window runs the same checks and save as OK. onOk does not read its event, so
     * null is passed.
     */
    public final void windowClosing(WindowEvent evt) {
        dialog.onOk((ActionEvent)null);
    }

    RecordingSettingsWindowListener(RecordingSettingsDialog recordingsettingsdialog) {
        super();
        dialog = recordingsettingsdialog;
    }

    private RecordingSettingsDialog dialog;
}

/*
 * Window listener that writes a dialog's size and position to its settings when the window closes,
 * but only if that dialog has position restoring turned on.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BoundsSavingListener extends WindowAdapter {
    BoundsSavingListener(PersistentDialog persistentDialog) {
        super();
        dialog = persistentDialog;
    }

    @Override
    public final void windowClosed(WindowEvent windowevent) {
        // windowClosed fires after the dialog is disposed, so the saved bounds are its last ones.
        if (dialog.restorePosition) dialog.saveBounds();
    }

    private PersistentDialog dialog;
}

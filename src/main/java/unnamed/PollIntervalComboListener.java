/*
 * Keeps the dialog it was built with and reads that dialog's combo and text fields on each action
 * event; the three popup callbacks do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Copies the preset chosen in the combo into the poll and store fields that onOk parses.
 */
final class PollIntervalComboListener implements ActionListener, PopupMenuListener {
    private final RecordingSettingsDialog dialog;

    PollIntervalComboListener(RecordingSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object selected = dialog.pollIntervalBox.getSelectedItem();
        // Since option equality compares only the intervals, an option whose intervals match the
        // placeholder's, when that placeholder is an option, is skipped too.
        if (!(selected instanceof PollIntervalOption) || selected.equals(dialog.notSelectedItem))
            return;
        PollIntervalOption option = (PollIntervalOption) selected;
        String poll = String.valueOf(option.getPollInterval());
        String store = String.valueOf(option.getStoreInterval());
        // Each field is written only when its text differs, so a field already holding the value
        // is left untouched.
        if (!poll.equals(dialog.pollIntervalField.getText()))
            dialog.pollIntervalField.setText(poll);
        if (!store.equals(dialog.storeIntervalField.getText()))
            dialog.storeIntervalField.setText(store);
    }

    /**
     * Popup events need no handling here.
     */
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}

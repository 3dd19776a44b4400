package unnamed;

import java.util.Iterator;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Keeps the poll interval combo box in step with the dialog's poll and store interval text fields.
 * Every kind of document change re-parses both fields and looks for an equal preset in the
 * dialog's pollIntervals. It selects that preset, or the dialog's notSelectedItem when none is
 * equal. The event argument is never read, which lets the dialog call changedUpdate(null) directly
 * to resync.
 */
final class PollIntervalDocumentListener implements DocumentListener {
    public final void changedUpdate(DocumentEvent documentevent) {
        updateSelectedPollInterval();
    }

    public final void insertUpdate(DocumentEvent documentevent) {
        updateSelectedPollInterval();
    }

    public final void removeUpdate(DocumentEvent documentevent) {
        updateSelectedPollInterval();
    }

    private void updateSelectedPollInterval() {
        // If either field holds empty or non-numeric text, the catch returns before the combo box
        // is touched, so a half-typed value keeps the previous selection.
        try {
            long newPollInterval = Long.parseLong(dialog.pollIntervalField.getText());
            long newStoreInterval = Long.parseLong(dialog.storeIntervalField.getText());
            // The probe option is compared with each preset through PollIntervalOption.equals, so
            // its empty label only matters if equals looks at labels.
            PollIntervalOption pollInterval = new PollIntervalOption(dialog, "", newPollInterval, newStoreInterval);
            boolean found = false;
            Iterator i = dialog.pollIntervals.iterator();
            // The scan follows the LinkedHashSet's insertion order, and the first equal preset
            // wins.
            do {
                if (!i.hasNext())
                    break;
                PollIntervalOption option;
                if ((option = (PollIntervalOption)i.next()).equals(pollInterval)) {
                    dialog.pollIntervalBox.setSelectedItem(option);
                    found = true;
                    break;
                }
            } while (true);
            if (!found)
                dialog.pollIntervalBox.setSelectedItem(dialog.notSelectedItem);
        } catch (NumberFormatException e) {
            return;
        }
    }

    PollIntervalDocumentListener(RecordingSettingsDialog dialog) {
        this.dialog = dialog;
    }

    private RecordingSettingsDialog dialog;
}

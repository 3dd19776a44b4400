/*
 * Reacts to every change of a filter text document by scheduling the panel's applyFilter on the
 * Swing event thread. Inserts and removals reuse changedUpdate, which never reads its event
 * argument.
 */
package unnamed;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FilterDocumentListener implements DocumentListener {
    private FilterPanel panel;

    FilterDocumentListener(FilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void changedUpdate(DocumentEvent event) {
        SwingUtilities.invokeLater(() -> {
            panel.applyFilter();
        });
    }

    @Override
    public final void insertUpdate(DocumentEvent event) {
        changedUpdate(null);
    }

    @Override
    public final void removeUpdate(DocumentEvent event) {
        changedUpdate(null);
    }
}

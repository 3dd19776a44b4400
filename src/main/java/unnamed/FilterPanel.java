/*
 * Builds a filter row made of a label, a mode combo box and a text field. Text edits and mode
 * changes both reach applyFilter, which colors the text by validity and notifies listener. Callers
 * then call filter to get a list reduced by TextMatcher under the chosen mode and text.
 */
package unnamed;

import java.awt.Color;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Panel with a match mode selector and a text field, used for filtering lists <br>
 * of strings.
 */
public final class FilterPanel extends JPanel {

    private JTextField input;
    private JComboBox filterCombo;

    /**
     * If not null will be called when filter changes, by applyFilter
     */
    public ChangeListener listener;

    public FilterPanel() {
        setLayout(new MigLayout("insets 0 0 0 5"));

        input = new JTextField();

        filterCombo = new JComboBox<>(new FilterOption[]{
                new FilterOption(Messages.getString("comp.FilterPanel.contains"), MatchMode.CONTAINS), new FilterOption(
                Messages.getString("comp.FilterPanel.doesntcontain"), MatchMode.CONTAINS_NOT), new FilterOption(
                Messages.getString("comp.FilterPanel.matchesregexp"), MatchMode.MATCHES), new FilterOption(Messages
                .getString("comp.FilterPanel.doesntmatchregexp"), MatchMode.MATCHES_NOT),});
        // Item listeners fire on both deselect and select, so one mode change can run applyFilter
        // twice.
        filterCombo.addItemListener(event -> {
            applyFilter();
        });
        input.getDocument().addDocumentListener(new FilterDocumentListener(this));

        add(new JLabel(Messages.getString("comp.FilterPanel.filter")));
        add(filterCombo);
        // The MigLayout constraint width :300: sets a preferred width of 300 and no minimum or
        // maximum.
        add(input, "width :300:");
    }

    final void applyFilter() {
        FilterOption option = (FilterOption) filterCombo.getSelectedItem();
        // With no selection, both coloring and notification are skipped.
        if (option == null)
            return;

        // Show an invalid filter text in the error color
        if (TextMatcher.isValid(option.mode, input.getText())) {
            input.setForeground(Color.BLACK);
        } else {
            input.setForeground(Theme.getErrorColor());
        }
        if (listener != null) {
            listener.stateChanged(new ChangeEvent(this));
        }

    }

    private void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    private void clearListener() {
        this.listener = null;
    }

    public final List filter(List filterList) {
        FilterOption option = (FilterOption) filterCombo.getSelectedItem();
        // With nothing selected, the input list is returned unfiltered.
        if (option == null)
            return filterList;
        return TextMatcher.filter(filterList, option.mode, input.getText());
    }

}

/*
 * Holds one sampled record (values, labels, date, id) and also supplies the table hooks that open
 * the explain dialog for a row. Both the column click listener and the row action listener end in
 * explainRow. explainRow looks up an ExplainEntry from the table model, shows the dialog, attaches
 * any rating and refreshes that row.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public final class ItemValuePairData {
    public List values;
    public List labels;
    public Date date;
    public long id;



    private ItemValuePairData() {
    }

    public static MouseListener createColumnClickListener(int column) {
        return new ColumnClickListener(column);
    }

    public static ActionListener createRowActionListener(JTable table) {
        // Fails early when the model cannot look up entries, because explainRow casts the model to
        // Lookup.
        if (!(table.getModel() instanceof Lookup)) throw new IllegalArgumentException(
                "The JTable " + table.getClass().getSimpleName() + "'s model must implement ExplainableProviderTableModel");
        return evt -> {
            int[] selectedRows = table.getSelectedRows();
            // Exactly one selected row is required; selecting none or several shows a warning
            // instead.
            if (selectedRows.length != 1) {
                JOptionPane.showMessageDialog(ThreadTimeline.frame,
                        Messages.getString("err.noqueryselected.text"),
                        Messages.getString("err.noqueryselected.title"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            explainRow(table, selectedRows[0]);
        };
    }

    /**
     * The table's model must implement Lookup and extend AbstractTableModel. The row is repainted
     * whether or not an entry was found.
     */
    public static void explainRow(JTable table, int rowIndex) {
        ExplainEntry entry;
        // Rows that the model cannot map to an entry get an information dialog instead of the
        // explain dialog.
        if ((entry = ((Lookup) table.getModel()).find(rowIndex)) == null) {
            JOptionPane.showMessageDialog(ThreadTimeline.frame,
                    Messages.getString("err.notexplainable.text"),
                    Messages.getString("err.notexplainable.title"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            ExplainDialog.getInstance().showFor(entry.schema, entry.sql);
            QueryRating result;
            // The rating is read from lastResult right after showFor returns; null means there is
            // nothing to attach.
            if ((result = ExplainDialog.getInstance().lastResult) != null) {
                entry.attach(result);
                // A new rating marks the project as changed and notifies subscribers of
                // ExplainChangedEvent.
                AppStatus.setActive(true);
                SubscriberRegistrar.publish(new ExplainChangedEvent());
            }
        }
        ((AbstractTableModel) table.getModel()).fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /**
     * Same dialog flow as explainRow for an entry already in hand, without any table refresh.
     */
    private static void explainEntry(ExplainEntry entry) {
        if (entry == null) {
            JOptionPane.showMessageDialog(ThreadTimeline.frame,
                    Messages.getString("err.notexplainable.text"),
                    Messages.getString("err.notexplainable.title"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        ExplainDialog.getInstance().showFor(entry.schema, entry.sql);
        QueryRating result;
        if ((result = ExplainDialog.getInstance().lastResult) != null) {
            entry.attach(result);
            AppStatus.setActive(true);
            SubscriberRegistrar.publish(new ExplainChangedEvent());
        }
    }

    public ItemValuePairData(List values, List labels, Date date, long id) {
        this.values = values;
        this.labels = labels;
        this.date = date;
        this.id = id;
    }

    private Date getDate() {
        return date;
    }

    private List getValues() {
        return values;
    }

    private List getLabels() {
        return labels;
    }

    private long getId() {
        return id;
    }

    /**
     * Output has the form ItemValuePairData(date, id, values, labels).
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ItemValuePairData(");
        sb.append(date);
        sb.append(", ").append(id);
        sb.append(", ").append(values);
        sb.append(", ").append(labels);
        sb.append(")");
        return sb.toString();
    }
}

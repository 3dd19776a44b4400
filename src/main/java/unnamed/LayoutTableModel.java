/*
 * Base table model for subclasses that supply column specs and cell values. Rows live in a plain
 * list that setRows swaps wholesale, and every change fires a full data-changed event. Column
 * names, classes and width layouts all come from getColumns(), and toCsv uses the same specs to
 * choose which columns to export.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class LayoutTableModel extends AbstractTableModel {

    /** Parses a layout of the form "[min:pref:max]"; an empty pref is the mean of min and max. */
    static int[] parseLayout(String spec) {
        int[] layout = new int[3];
        // "[::]" is only four characters, so the shortest accepted form is one digit on each side,
        // as in "[1::2]".
        if (spec.length() < 5 || spec.charAt(0) != '[' || spec.charAt(spec.length() - 1) != ']') return null;
        String splits[];
        // split drops trailing empty strings, so "[1:2:]" yields two parts and is rejected. An
        // empty middle part is kept, so "[10::30]" gives min 10, max 30 and pref (10+30)/2 = 20.
        if ((splits = spec.substring(1, spec.length() - 1).split(":")).length != 3) return null;
        try {
            layout[0] = Integer.parseInt(splits[0]);
            layout[2] = Integer.parseInt(splits[2]);
            if (splits[1].length() != 0) layout[1] = Integer.parseInt(splits[1]);
            else layout[1] = (layout[0] + layout[2]) / 2;
        } catch (Exception e) {
            return null;
        }
        return layout;
    }

    protected abstract ColumnSpec[] getColumns();

    public List rows = new ArrayList();

    private void clearRows() {
        rows.clear();
        fireTableDataChanged();
    }

    private List getRows() {
        return rows;
    }

    /**
     * Returns null for an index outside the row list instead of throwing.
     */
    protected final Object getRowValue(int rownum) {
        if (rownum >= 0 && rownum < rows.size()) return rows.get(rownum);
        return null;
    }

    public String getCellText(int rowIndex, int columnIndex) {
        return null;
    }

    /**
     * Stores the caller's list itself, so later changes made through either reference are shared.
     */
    public final void setRows(List list) {
        rows = list;
        fireTableDataChanged();
    }

    @Override
    public final String getColumnName(int column) {
        return getColumns()[column].title;
    }

    @Override
    public int getColumnCount() {
        return getColumns().length;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        if (columnIndex >= getColumns().length) throw new IllegalArgumentException("Invalid columnIndex " + columnIndex);
        return getColumns()[columnIndex].columnClass;
    }

    private static String quote(String s) {
        // Backslashes are escaped first so the backslashes added for newlines and quotes are not
        // doubled. For example, he said "hi" becomes "he said \"hi\"".
        return "\"" + s.replace("\\", "\\\\").replace("\n", "\\n").replace("\"", "\\\"") + "\"";
    }

    public final String toCsv() {
        StringBuilder sb = new StringBuilder();

        int column = 0;
        List csvColumns = new ArrayList();
        for (ColumnSpec cs : getColumns()) {
            Class cc = cs.columnClass;
            // Only Double, Integer, Long and String columns are exported; other columns are
            // skipped in both header and rows.
            if (cc == Double.class || cc == Integer.class || cc == Long.class || cc == String.class) {
                if (csvColumns.size() > 0) sb.append(",");
                csvColumns.add(column);
                sb.append(quote(cs.title));
            }
            column++;
        }
        sb.append("\n");

        // The first exported column gets no leading comma. At least one column must be of an
        // exported class, because get(0) needs an entry.
        int cc = (Integer) csvColumns.get(0);
        for (int row = 0; row < getRowCount(); ++row) {
            for (int c = 0; c < getColumnCount(); ++c) {
                if (!csvColumns.contains(c)) continue;
                if (c != cc) sb.append(",");
                Object obj = getValueAt(row, c);
                // Non-string values go through StringBuilder.append(Object), so a null cell is
                // written as the text null.
                if (obj instanceof String) sb.append(quote((String) obj)); else sb.append(obj);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    public final int[][] getLayouts() {
        ColumnSpec columns[] = getColumns();
        int layouts[][] = new int[columns.length][];
        for (int i = 0; i < columns.length; ++i)
            layouts[i] = columns[i].layout;

        return layouts;
    }

}

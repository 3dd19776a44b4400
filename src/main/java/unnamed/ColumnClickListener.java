package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

final class ColumnClickListener extends MouseAdapter {
    private int column;

    ColumnClickListener(int column) {
        this.column = column;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        JTable table;
        // The component is cast to JTable, so this listener must only be added to tables.
        int col = (table = (JTable) e.getComponent()).columnAtPoint(e.getPoint());
        int row = table.rowAtPoint(e.getPoint());
        // Only presses inside the configured model column trigger an explain, wherever the user
        // has dragged it.
        if (table.convertColumnIndexToModel(col) == column)
            ItemValuePairData.explainRow(table, row);
    }
}

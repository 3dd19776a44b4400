/*
 * Turns a mouse press on a JTable cell whose value is a LinkLabel into calls on that label's
 * action listeners. The press point is mapped to a row and a column, checked against the table
 * bounds, and the cell value is read through the table; presses outside any cell or on other
 * values do nothing.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JTable;

public final class ActionCellMouseAdapter extends MouseAdapter {

    private static LinkLabel getActionCell( MouseEvent e ) {
        final JTable table = (JTable) e.getComponent();
        final int col = table.columnAtPoint( e.getPoint() );
        final int row = table.rowAtPoint( e.getPoint() );
        if ( ( row < table.getRowCount() ) && ( row >= 0 ) && ( col < table.getColumnCount() ) && ( col >= 0 ) ) {
            Object value = table.getValueAt( row, col );
            if ( value instanceof LinkLabel ) {
                return (LinkLabel) value;
            }
        }
        return null;
    }

    @Override
    public final void mousePressed( MouseEvent e ) {
        // The adapter must be attached to a JTable, since the event source is cast to one.
        final JTable table = (JTable) e.getComponent();
        final int col = table.columnAtPoint( e.getPoint() );
        final int row = table.rowAtPoint( e.getPoint() );
        LinkLabel link = null;
        // rowAtPoint and columnAtPoint return -1 outside the table, so this range check filters
        // misses before getValueAt is called.
        if ( ( row < table.getRowCount() ) && ( row >= 0 ) && ( col < table.getColumnCount() ) && ( col >= 0 ) ) {
            Object value = table.getValueAt( row, col );
            if ( value instanceof LinkLabel ) {
                link = (LinkLabel) value;
            }
        }
        if ( link == null ) {
            return;
        }
        for ( ActionListener listener : (ArrayList<ActionListener>) link.listeners ) {
            // Each listener receives a null event, so listeners must not read the event argument.
            listener.actionPerformed( null );
        }
    }
}

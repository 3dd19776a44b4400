/*
 * Displays a LayoutTableModel with fixed fonts, colours, column widths and single-interval row
 * selection, and copies the selected rows to the system clipboard as tab-separated text. The copy
 * action is shared by a context menu item and a Ctrl+C binding, both installed in the constructor;
 * the item is enabled only while the selection is non-empty. Tooltip text is fetched from the
 * model only when the pointer moves to a different cell, with the last row and column cached under
 * a lock. tableChanged resets that cache, so new data produces a fresh tip.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * A JTable with cached cell tooltips and copying of the selected rows to the clipboard.
 */
public final class ResultTable extends JTable {

    private Logger log = Logger.getLogger( getClass() );

    /**
     * Width handed to CommandId.wrapWords for tooltip text: 40 * 3 = 120.
     */
    private static final int TOOLTIP_WRAP_WIDTH = 40 * 3;
    /**
     * Cap on tooltip length after wrapping, 50 * 16 * 3 = 2400 characters; longer text is cut
     * there and a localized truncation marker is appended.
     */
    private static final int TOOLTIP_MAX_LENGTH = 50 * 16 * 3;

    /**
     * Builds the clipboard text with one line per selected view row, cells separated by tabs, and
     * each line ending in a newline.
     */
    private ActionListener copyAction = event -> {
        ResultTable table = ResultTable.this;

        int[] rows = table.getSelectedRows();
        int[] columns = table.getSelectedColumns();

        // Column selection is switched off in the constructor, so every view column index from 0
        // to count-1 is used instead of the selected columns.
        if ( !table.getColumnSelectionAllowed()) {
            int columnCount = table.getColumnCount();

            columns = new int[columnCount];
            for ( int x = 0; x < columnCount; x ++ ) {
                columns[x] = x;
            }
        }

        // An empty selection shows an error dialog on ThreadTimeline.frame and leaves the
        // clipboard untouched.
        if ((rows.length == 0 ) || (columns.length == 0)) {
            JOptionPane.showMessageDialog( ThreadTimeline.frame, Messages.getString( "err.copyempty.text" ), Messages.getString( "err.copyempty.title" ), JOptionPane.ERROR_MESSAGE );
        } else {
            StringBuilder sb = new StringBuilder();
            for ( int row : rows ) {
                for ( int c = 0; c < columns.length; c++ ) {
                    int column = columns[c];
                    Object value;
                    		
                    
                    // For a CellValueSource model, the raw value is read by model column,
                    // converted from the view index so that reordered columns still copy the right
                    // data; other models go through getValueAt with the view index.
                    if ( table.getModel() instanceof CellValueSource ) {
                    	value = (( CellValueSource ) table.getModel()).valueAt(row, table.convertColumnIndexToModel(column));
                    } else {
                    	value = table.getValueAt( row, column );
                    }
                    
                    if ( value instanceof Labeled ) {
                    	// copy the label text of Labeled values
                        value = (( Labeled ) value).getLabel();
                    }
                    
                    // Null cells become empty strings, so toString cannot fail and every line
                    // keeps the same number of cells.
                    if (value == null) value = "";
                    
                    // Newlines, tabs and carriage returns inside a value become spaces so they
                    // cannot break the row and column layout. Example: cells "a\tb" and "c" give
                    // the line "a b\tc\n".
                    sb.append( value.toString().replaceAll( "[\n\t\r]", " " ) );
                    
                    // A tab goes only between cells, never after the last one.
                    if ( c < columns.length - 1 ) {
                        sb.append( "\t" );
                    }
                }
                sb.append( "\n" );
            }

            StringSelection selection = new StringSelection( sb.toString() );
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The StringSelection is also passed as the clipboard owner.
            clipboard.setContents( selection, selection );
        }
    };

    /**
     * Lock for tooltips cache.
     */
    private Object cacheLock = new Object();

    /**
     * The last row.
     */
    private volatile int tipRow = -1;

    /**
     * The last column.
     */
    private volatile int tipColumn = -1;

    /**
     * Creates a ResultTable for the given model.
     */
    public ResultTable( LayoutTableModel model ) {
        // The superclass builds the column model from this model, and applyColumnWidths relies on
        // those columns existing.
        super( model );
        // Layouts are applied by index, so getLayouts must have no more entries than the table has
        // columns, or getColumn throws.
        applyColumnWidths( model.getLayouts() );

        Font currentFont = new Font( "SansSerif", Font.PLAIN, 12 );
        setFont( currentFont );
        getTableHeader().setFont( currentFont );
        setGridColor( Theme.getBorderColor() );
        setForeground( Color.BLACK );
        setBackground(Color.WHITE);
        getColumnModel().setColumnMargin( 6 );
        setRowHeight( getRowHeight() + 6 );
        setColumnSelectionAllowed( false );
        setRowSelectionAllowed(true);
        // Only one contiguous block of rows can be selected, so getSelectedRows in the copy action
        // returns a consecutive ascending run.
        getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        
        final ResultTable newTable =  this;
            final JPopupMenu menu = new JPopupMenu();
            final JMenuItem item = new JMenuItem( Messages.getString( "menu.copy" ) );
            // The same copyAction instance serves both this menu item and the keyboard binding
            // below.
            item.addActionListener( newTable.copyAction );
            menu.add( item );
            newTable.setComponentPopupMenu( menu );

            //Update-on-selection support; disable the menu option if no selection is present
            newTable.getSelectionModel().addListSelectionListener( event -> item.setEnabled( !newTable.getSelectionModel().isSelectionEmpty() ) );
            // Sets the initial enabled state, since the listener fires only on later selection
            // changes.
            item.setEnabled( !newTable.getSelectionModel().isSelectionEmpty() );
        
            // Ctrl+C on key press, active only while the table itself has focus.
            KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_C, KeyEvent.CTRL_MASK, false );
            newTable.registerKeyboardAction( newTable.copyAction, Messages.getString( "menu.copy" ), keyStroke, JComponent.WHEN_FOCUSED );
    }
    
    /**
     * Installs the same Ctrl+C binding to copyAction that the constructor sets up.
     */
    private void registerCopyShortcut() {
        KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_C, KeyEvent.CTRL_MASK, false );
        registerKeyboardAction( copyAction, Messages.getString( "menu.copy" ), keyStroke, JComponent.WHEN_FOCUSED );
    }
    
    /**
     * Builds a popup with a single copy item whose enabled state follows the selection, as the
     * constructor does.
     */
    private void installPopupMenu() {
        final JPopupMenu menu = new JPopupMenu();
        final JMenuItem item = new JMenuItem( Messages.getString( "menu.copy" ) );
        item.addActionListener( copyAction );
        menu.add( item );
        setComponentPopupMenu( menu );
        
        //Update-on-selection support; disable the menu option if no selection is present
        getSelectionModel().addListSelectionListener( event -> item.setEnabled( !getSelectionModel().isSelectionEmpty() ) );
        item.setEnabled( !getSelectionModel().isSelectionEmpty() );
    }
    
    /**
     * Produces the same tab-separated text as copyAction, using this table's selection and model.
     */
    private void copySelectionToClipboard() {
        int[] rows = getSelectedRows();
        int[] columns = getSelectedColumns();

        if ( !getColumnSelectionAllowed()) {
            int columnCount = getColumnCount();

            columns = new int[columnCount];
            for ( int x = 0; x < columnCount; x ++ ) {
                columns[x] = x;
            }
        }

        if ((rows.length == 0) || (columns.length == 0)) {
            JOptionPane.showMessageDialog( ThreadTimeline.frame, Messages.getString( "err.copyempty.text" ), Messages.getString( "err.copyempty.title" ), JOptionPane.ERROR_MESSAGE );
        } else {
            StringBuilder sb = new StringBuilder();
            for ( int row : rows ) {
                for ( int c = 0; c < columns.length; c++ ) {
                    int column = columns[c];
                    Object value;
                    		
                    
                    if ( getModel() instanceof CellValueSource ) {
                    	value = (( CellValueSource ) getModel()).valueAt(row, convertColumnIndexToModel(column));
                    } else {
                    	value = getValueAt( row, column );
                    }
                    
                    if ( value instanceof Labeled ) {
                    	// copy the label text of Labeled values
                        value = (( Labeled ) value).getLabel();
                    }
                    
                    if (value == null) value = "";
                    
                    sb.append( value.toString().replaceAll( "[\n\t\r]", " " ) );
                    
                    if ( c < columns.length - 1 ) {
                        sb.append( "\t" );
                    }
                }
                sb.append( "\n" );
            }

            StringSelection selection = new StringSelection( sb.toString() );
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents( selection, selection );
        }
    }
    
    /**
     * Resolves a cell the way copying does: the model value through CellValueSource when
     * available, the label text for Labeled values, and an empty string for null.
     */
    private Object getDisplayValue( int row, int column ) {
    	    Object value;
    	    if ( getModel() instanceof CellValueSource ) {
    	    	value = ((CellValueSource) getModel()).valueAt(row, convertColumnIndexToModel(column));
    	    } else {
    	    	value = getValueAt( row, column );
    	    }
    	    if ( value instanceof Labeled ) {
                value = ((Labeled) value).getLabel();
            }
    	    if ( value == null ) value = "";
    	    return value;
    }

    @Override
    public final JToolTip createToolTip() {
        // Tooltips use ThemedToolTip, which gives them the light background and the wrapped
        // tooltip UI.
        return new ThemedToolTip();
    }

    /**
     * Applies the given layouts to the column models.
     *
     * @param columnLayouts the widths,  in an array of { minwidth, currentwidth, maxwidth } triples.
     */
    private void applyColumnWidths( int[][] columnLayouts ) {
        TableColumnModel columnModel = this.getColumnModel();
        for ( int curCol = 0; curCol < columnLayouts.length; curCol++ ) {
            int[] triple = columnLayouts[curCol];
            columnModel.getColumn( curCol ).setMinWidth( triple[0] );
            columnModel.getColumn( curCol ).setMaxWidth( triple[2] );
            // Min and max are set before the preferred width, because TableColumn clamps the
            // preferred width to them; setting it last keeps triple[1] when it lies in range.
            // Example: {20, 80, 200} yields a preferred width of 80.
            columnModel.getColumn( curCol ).setPreferredWidth( triple[1] );
        }
    }

    @Override
    public final String getToolTipText( MouseEvent event ) {
        String tipText = null;
        final Point point = event.getPoint();
        final int row = rowAtPoint( point );
        final int viewColumn = columnAtPoint( point );
        // The cache and getCellText work with model columns, so the view column is converted; the
        // row from rowAtPoint is used as is.
        int column = convertColumnIndexToModel( viewColumn );

        boolean shouldUpdate = false;
        synchronized ( cacheLock ) {
            // Only a move to a different cell triggers a rebuild; hovering within one cell reuses
            // the text already stored as the client property, so the model is not queried again.
            if ( ( row != tipRow ) || ( column != tipColumn ) ) {
                tipRow = row;
                tipColumn = column;
                shouldUpdate = true;
            }
        }

        if ( shouldUpdate ) {
            // columnAtPoint and rowAtPoint give -1 off the table, and convertColumnIndexToModel
            // returns a negative index unchanged, so a null tip clears the stored text.
            if ( ( row == -1 ) || ( column == -1 ) ) {
                tipText = null;
            } else {
                // The cast requires the model to be a LayoutTableModel, which is the type the
                // constructor takes.
                tipText = ( (LayoutTableModel) getModel() ).getCellText( row, column );
                if ( tipText != null ) {
                    tipText = CommandId.wrapWords( tipText, TOOLTIP_WRAP_WIDTH );
                    
                    // Example: 3000 characters after wrapping become the first 2400 plus the
                    // truncation marker.
                    if ( tipText.length() > TOOLTIP_MAX_LENGTH ) {
                        tipText = tipText.substring( 0, TOOLTIP_MAX_LENGTH ) + Messages.getString( "dlg.JPTable.truncated" );
                    }
                }
            }

            synchronized ( cacheLock ) {
                // The text is stored only if the cache still points at the cell it was built for,
                // so a call that has since moved to another cell takes precedence.
                if ( ( tipRow == row ) && ( tipColumn == column ) ) {
                    putClientProperty( TOOL_TIP_TEXT_KEY, tipText );
                }
            }
        }

        // JTable asks the cell renderer first and falls back to the client property set above when
        // the renderer gives no tip.
        String rv = super.getToolTipText(event);
        // A null result is returned as an empty string.
        return ( rv != null ) ? rv : "";
    }
    
    /**
     * Runs the same cached lookup and store as getToolTipText for a given row and model column,
     * without reading the result back.
     */
    private void updateToolTip( int row, int column ) {
        String tipText = null;

        boolean shouldUpdate = false;
        synchronized ( cacheLock ) {
            if ( ( row != tipRow ) || ( column != tipColumn ) ) {
                tipRow = row;
                tipColumn = column;
                shouldUpdate = true;
            }
        }

        if ( shouldUpdate ) {
            if ( ( row == -1 ) || ( column == -1 ) ) {
                tipText = null;
            } else {
                tipText = ( (LayoutTableModel) getModel() ).getCellText( row, column );
                if ( tipText != null ) {
                    tipText = CommandId.wrapWords( tipText, TOOLTIP_WRAP_WIDTH );
                    if ( tipText.length() > TOOLTIP_MAX_LENGTH ) {
                        tipText = tipText.substring( 0, TOOLTIP_MAX_LENGTH ) + Messages.getString( "dlg.JPTable.truncated" );
                    }
                }
            }

            synchronized ( cacheLock ) {
                if ( ( tipRow == row ) && ( tipColumn == column ) ) {
                    putClientProperty( TOOL_TIP_TEXT_KEY, tipText );
                }
            }
        }
    }

    /**
     * Notes that data may have changed; invalidate caches as required.
     */
    @Override
    public final void tableChanged( TableModelEvent event ) {
        // The superclass handles the model change first; resetting the cache afterwards makes the
        // next hover rebuild the tip even over the same cell, since its data may have changed.
        super.tableChanged( event );
        synchronized ( this ) {
            tipRow = -1;
            tipColumn = -1;
        }
    }
    
}

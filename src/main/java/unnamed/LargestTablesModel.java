/*
 * Supplies the top list of the largest tables: fetchTopList loads rows from
 * DiagnosticQueries.listLargestTables, getColumns gives the fixed three-column layout, and
 * getValueAt reads each row as a TableSize to fill the rank, name and size cells.
 */
package unnamed;

import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Table model listing the largest tables with their size.
 */
public final class LargestTablesModel extends AbstractTopListModel {

  private final Logger logger=Logger.getLogger(getClass());

  protected LargestTablesModel () {}

  /**
   * Each spec pairs a header, a width text and the cell class; the order here must match the
   * column indexes 0 to 2 that getValueAt switches on.
   */
  private final ColumnSpec[] columns = {
      new ColumnSpec("#",                               "[47:47:67]",     Integer.class),
      new ColumnSpec(Messages.getString("dlg.toplist.table"),   "[100:250:2000]", String.class),
      new ColumnSpec(Messages.getString("dlg.toplist.size"),    "[70:120:200]",   Long.class),
  };

  @Override
  public final List fetchTopList () {
    try {
      return DiagnosticQueries.listLargestTables();
    }
    catch (final DatabaseException e) {
      // Only non-transient connection failures are handled here; every other cause is rethrown
      // unchanged.
      if ((((SQLException) e.getCause()) instanceof SQLNonTransientConnectionException) == false)
        throw e;
      // A lost connection is shown to the user as a warning dialog, and an empty list is returned
      // instead of an exception.
      logger.debug("Failed to get top list " + e.getMessage(), e);
      JOptionPane.showMessageDialog(ThreadTimeline.frame, Messages.getString ("err.failedtoconnect.text"), Messages.getString("err.failedtoconnect.title"), JOptionPane.WARNING_MESSAGE);
      return Collections.emptyList();
    }
  }

  @Override
  public final ColumnSpec[] getColumns() {
    return columns;
  }

  @Override
  public final Object getValueAt (final int rowIndex, final int columnIndex) {
    // The cast runs before the switch, for every column including the rank, so each row must be a
    // TableSize.
    final TableSize entry = (TableSize) getRowValue(rowIndex);
    switch (columnIndex) {
      case 0:
        // The rank column is 1-based, so the first row shows 1.
        return rowIndex + 1;
      case 1:
        return entry.name;
      case 2:
        return entry.size;
    }
    // Any column index other than 0, 1 or 2 ends here.
    throw new IllegalArgumentException("Invalid columnIndex " + columnIndex);
  }

}

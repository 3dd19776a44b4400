/*
 * A table model for the raw EXPLAIN output, with ten fixed columns. getValueAt maps each column
 * index to one field of the ExplainRow at that row; the id and select type come from the step that
 * owns the row. ExplainDialog keeps a single instance and clears and refills its rows on each run.
 */
package unnamed;

/**
 * Defines table model for the table showing result.
 * Reuses the same model instance when executing new queries.
 */
final class ExplainTableModel extends LayoutTableModel
{
  /**
   * Column definitions.
   */
  private final ColumnSpec[] columns = 
  {
    new ColumnSpec("Id","[30:40:200]",Integer.class),
    new ColumnSpec("Select type","[30:73:300]",String.class),
    new ColumnSpec("Table","[30:113:500]",String.class),
    new ColumnSpec("Type","[30:60:300]",String.class),
    new ColumnSpec("Possible keys","[30:106:500]",String.class),
    new ColumnSpec("Key","[30:77:500]",String.class),
    new ColumnSpec("Key len","[30:64:200]",String.class),
    new ColumnSpec("Ref","[30:161:300]",String.class),
    new ColumnSpec("Rows","[30:63:200]",Integer.class),
    new ColumnSpec("Extra","[30:333:2000]",String.class),
  };

  @Override
  public final Object getValueAt(int rowIndex, int columnIndex)
  {
    // A null row value yields an empty cell rather than an exception.
    ExplainRow row = (ExplainRow)getRowValue(rowIndex);
    if( row==null ) return null;
    switch( columnIndex ) {
      case 0: return row.step.id;
      case 1: return row.step.selectType;
      case 2: return row.table;
      case 3: return row.accessType;
      case 4: return row.possibleKeys;
      case 5: return row.key;
      case 6: return row.keyLength;
      case 7: return row.ref;
      // A row estimate of zero or less appears as an empty cell instead of 0.
      case 8: return row.rows>0?row.rows:null;
      case 9: return row.extra;
      default:
        // Only indexes 0 to 9 exist, matching the ten column specs.
        throw new IllegalArgumentException(
                "No such column: " + columnIndex);
    }
  }

  @Override
  public final ColumnSpec[] getColumns() {
    return columns;
  }

}

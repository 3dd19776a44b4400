package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders LinkLabel cells by returning the LinkLabel value itself; a null cell is empty.
 */
final class LinkLabelRenderer implements TableCellRenderer {

  private final JLabel empty = new JLabel();

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    JLabel label = value == null ? empty : (JLabel) value;
    label.setOpaque(true);
    label.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    return label;
  }
}

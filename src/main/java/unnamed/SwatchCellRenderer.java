/*
 * Table cell renderer that shows a small colour swatch followed by the cell value as text. The
 * swatch colour for a row comes from PaletteDrawingSupplier's palette, so it matches the chart
 * series with that index.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Paint;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public final class SwatchCellRenderer implements TableCellRenderer {

    private static final Dimension swatchSize = new Dimension(12, 12);
    private static final Dimension gapSize = new Dimension(5, 0);

    private int swatchCount = 7;

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JPanel panel = new JPanel();
        panel.setBackground(table.getBackground());
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        Box.Filler filler = new Box.Filler(swatchSize, swatchSize, swatchSize);
        // Only the first seven rows get a colour; the filler still takes its space on later rows
        // so the text stays aligned.
        if (row < swatchCount) {
            Paint paints[] = PaletteDrawingSupplier.paints;
            // With 24 palette entries and row below 7, the modulo never wraps here.
            filler.setBackground((Color) paints[row % paints.length]);
            filler.setOpaque(true);
        }
        panel.add(filler);
        panel.add(Box.createRigidArea(gapSize));
        // A null value shows an empty label; other values use their toString.
        panel.add(new JLabel(value != null ? value + "" : ""));
        panel.add(Box.createHorizontalGlue());
        if (isSelected) {
            panel.setForeground(table.getSelectionForeground());
            panel.setBackground(table.getSelectionBackground());
        }
        return panel;
    }

}

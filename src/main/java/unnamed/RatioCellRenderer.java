/*
 * Table cell renderer that builds a fresh panel for every cell. The panel holds a RatioBar scaled
 * to maxValue and the value written with three decimal places in the app's locale.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public final class RatioCellRenderer implements TableCellRenderer {

    private int barWidth = 80;
    private int barHeight = 9;
    private double maxValue = 1.0;

    private final Logger logger = Logger.getLogger(getClass());

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object cellValue, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null cell renders as 0. Any other value is expected to be a Double.
        Double value = cellValue == null ? Double.valueOf(0d) : (Double) cellValue;
        RatioBar bar = new RatioBar();
        bar.setBarColor(Theme.getBorderColor());
        bar.setForeground(Theme.getShadowColor());
        Dimension size = new Dimension(barWidth, barHeight);
        bar.setMinimumSize(size);
        bar.setPreferredSize(size);
        bar.setMaximumSize(size);
        bar.setMax(maxValue);
        // Values above max are drawn as a full bar in the error colour, while the label still
        // shows the real value; for example, 1.25 fills the bar and reads 1.250.
        double min = Math.min(bar.max, value);
        if (value > bar.max) bar.setForeground(Theme.getErrorColor());
        bar.setValue(min);
        NumberFormat numberformat = NumberFormat.getNumberInstance(Messages.getLocale());
        if (numberformat instanceof DecimalFormat) {
            ((DecimalFormat) numberformat).setMaximumFractionDigits(3);
            ((DecimalFormat) numberformat).setMinimumFractionDigits(3);
            ((DecimalFormat) numberformat).setMinimumIntegerDigits(1);
        }
        JPanel panel = new JPanel();
        panel.setBackground(table.getBackground());
        // X_AXIS lays the bar, gap, label and glue out left to right.
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(bar);
        panel.add(Box.createRigidArea(new Dimension(5, 0)));
        panel.add(new JLabel(numberformat.format(value)));
        panel.add(Box.createHorizontalGlue());
        // The selection colours replace the table background set above for selected rows.
        if (isSelected) {
            panel.setForeground(table.getSelectionForeground());
            panel.setBackground(table.getSelectionBackground());
        }
        return panel;
    }

}

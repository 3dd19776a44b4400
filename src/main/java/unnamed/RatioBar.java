/*
 * Thin horizontal bar whose filled width is value/max of the component width. It is drawn in the
 * foreground colour inside a line border.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.LineBorder;

public final class RatioBar extends JComponent {

    double max = 100;
    private double value = 0;

    public RatioBar() {
        setPreferredSize(new Dimension(30, 3));
        setBorder(BorderFactory.createLineBorder(SystemColor.black));
    }

    public final void setMax(double newMax) {
        if (max != newMax) {
            max = newMax;
            repaint();
        }
    }

    public final void setValue(double newValue) {
        final double oldValue = value;
        // value must stay within 0..max. Callers that may exceed max must clamp first, as
        // RatioCellRenderer does.
        if (newValue > max) throw new IllegalArgumentException("Must not be greater than max value");
        if (newValue < 0) throw new IllegalArgumentException("Must be at least 0");
        if (oldValue != newValue) {
            value = newValue;
            repaint();
        }
    }

    private double getValue() {
        return value;
    }

    private double getMax() {
        return max;
    }

    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(getForeground());
        Dimension dimension = getSize();
        // With a width of 30, value 50 and max 100, this gives round(30*50/100) = 15, and the
        // rectangle is 14 pixels wide.
        int filledWidth = (int)Math.round(((double)dimension.width * value) / max);
        if (filledWidth > 0) g.fillRect(0, 0, filledWidth - 1, dimension.height - 1);
    }

    public final void setBarColor(Color color) {
        // This sets the border line colour only; the fill uses the foreground colour.
        setBorder(new LineBorder(color));
    }
}

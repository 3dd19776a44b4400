/*
 * Chart panel that turns a mouse-drag selection into a window change on ChartController instead of
 * zooming the axes itself. Its restore action shows all the data.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;

import org.jfree.chart.JFreeChart;

final class ZoomChartPanel extends PanZoomChartPanel {

    public ZoomChartPanel(JFreeChart chart) {
        super(chart);
    }

    @Override
    public final void zoom(Rectangle2D selection) {
        // The data area is taken at the centre of the selection, so the fractions below are
        // relative to the plot that contains that point.
        Rectangle2D dataArea = getScreenDataArea((int) selection.getCenterX(), (int) selection.getCenterY());
        // A selection with zero width or height, such as a plain click, changes nothing.
        if (selection.getHeight() > 0 && selection.getWidth() > 0) {
            // selection bounds as fractions of the data area width
            double start = (selection.getMinX() - dataArea.getMinX()) / dataArea.getWidth();
            // With a data area that starts at x 50 and is 400 wide, a selection from 150 to 250
            // gives start 0.25 and end 0.5.
            double end = (selection.getMaxX() - dataArea.getMinX()) / dataArea.getWidth();
            // The drag rectangle is cleared before the controller is asked. With buffering, a
            // repaint is needed for the rectangle to disappear.
            clearZoomPoint();
            setZoomRectangle(null);
            if (isUseBuffer()) {
                repaint();
            }
            // A false result means the window could not be narrowed that far, which is reported
            // with the maximum zoom-in message.
            if (!ChartController.getInstance().scrollWindow(start, end)) {
                JOptionPane.showMessageDialog(this,
                        Messages.getString("err.maxzoomin.text"),
                        Messages.getString("err.maxzoomin.title"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Restoring auto bounds goes through ChartController.showAll, the same call the toolbar's
     * show-all button makes.
     */
    public final void restoreAutoDomainBounds() {
        ChartController.showAll();
    }
}

/*
 * Exercises time navigation over 100 s of Threads_connected samples that start at t0. It covers
 * the toolbar's scroll, zoom and show-all buttons with their enabled states, the 2 s minimum
 * window of ChartController.scrollWindow, the area/line chart toggle, and mouse drag-zoom on a
 * ZoomChartPanel in a shown frame. Swing steps run through onEdt, and each check reads
 * RangeModel.INSTANCE's window range relative to t0.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.junit.Test;

/** The toolbar's navigation, the area/line toggle and drag-zoom on the chart. */
public class ChartsNavigationTest extends ChartsTestBase {
    /**
     * Time of the first sample; every assertWindow offset is relative to it.
     */
    private long t0;

    /**
     * Stores one sample per SNAP step from t0 to t0 + 100 s and shows the data, so the full window
     * is 0 to 100000 ms.
     */
    private void fill100s() throws Exception {
        t0 = aligned(200000);
        for (long t = t0; t <= t0 + 100000; t += SNAP) storeValues(t, 1, "Threads_connected");
        showData();
    }

    /**
     * Offsets are added to t0 as milliseconds, so 25000 means 25 s after the first sample.
     */
    private void assertWindow(long fromSec, long toSec) {
        DateRange w = RangeModel.INSTANCE.getWindowRange();
        assertEquals(t0 + fromSec, w.start.getTime());
        assertEquals(t0 + toSec, w.end.getTime());
    }

    /**
     * Buttons are looked up by message key with the dlg.Toolbar. prefix.
     */
    private static void click(ChartToolBar bar, String name) {
        button(bar, "dlg.Toolbar." + name).doClick();
    }

    private static void assertEnabled(ChartToolBar bar, boolean back, boolean forward, boolean in, boolean out, boolean all) {
        assertEquals(back, button(bar, "dlg.Toolbar.scrollback").isEnabled());
        assertEquals(forward, button(bar, "dlg.Toolbar.scrollforward").isEnabled());
        assertEquals(in, button(bar, "dlg.Toolbar.zoomin").isEnabled());
        assertEquals(out, button(bar, "dlg.Toolbar.zoomout").isEnabled());
        assertEquals(all, button(bar, "dlg.Toolbar.showall").isEnabled());
    }

    @Test
    public void scrollZoomShowAllAndTimeLabels() throws Exception {
        ChartToolBar[] bar = new ChartToolBar[1];
        // The toolbar is built before any data exist, so its labels and buttons must follow later
        // range changes.
        onEdt(() -> bar[0] = new ChartToolBar());
        fill100s();
        onEdt(() -> {
            ChartToolBar b = bar[0];
            DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Messages.getLocale());
            List<PaddedLabel> labels = find(b, PaddedLabel.class);
            // The two labels show the first and last data times in the medium date-time format of
            // the message locale.
            assertEquals(f.format(new Date(t0)), labels.get(0).getText());
            assertEquals(f.format(new Date(t0 + 100000)), labels.get(1).getText());
            // At full view only zoom in is enabled.
            assertEnabled(b, false, false, true, false, false);

            // Zoom in keeps the centre and halves the width, so 0..100 s becomes 25..75 s.
            click(b, "zoomin");
            assertWindow(25000, 75000);
            assertEnabled(b, true, true, true, true, true);
            // Each scroll step moves by a quarter of the 50 s window, which is 12.5 s.
            click(b, "scrollback");
            assertWindow(12500, 62500);
            click(b, "scrollback");
            assertWindow(0, 50000);
            // At the left data edge, scroll back turns off.
            assertEnabled(b, false, true, true, true, true);
            // Four steps of 12.5 s move the window from 0..50 s to 50..100 s, which reaches the
            // right edge and disables scroll forward.
            for (int i = 0; i < 4; i++) click(b, "scrollforward");
            assertWindow(50000, 100000);
            assertEnabled(b, true, false, true, true, true);
            // Zoom out widens the window, but the result is cut at the data end, giving 25..100 s.
            click(b, "zoomout");
            assertWindow(25000, 100000);
            // Show all restores the full data range and the starting button states.
            click(b, "showall");
            assertWindow(0, 100000);
            assertEnabled(b, false, false, true, false, false);
        });
    }

    @Test
    public void minimumWindowOfTwoSeconds() throws Exception {
        fill100s();
        onEdt(() -> {
            // A selection narrower than 2 s is widened to exactly 2 s.
            assertTrue(ChartController.scrollWindow(0.5, 0.5001));
            // 0.5 to 0.5001 of the 100 s view is about 50 s, and it is widened around that point
            // to 49..51 s.
            assertWindow(49000, 51000);
            // At the 2 s minimum, zoom in is disabled.
            assertFalse(ChartController.getInstance().isZoomInEnabled());
            // A narrower selection inside the 2 s window is refused with false, and the window
            // stays as it was.
            assertFalse(ChartController.scrollWindow(0.2, 0.8));
            assertWindow(49000, 51000);
            // At the left edge the 2 s window starts at the edge.
            ChartController.showAll();
            assertTrue(ChartController.scrollWindow(0.0, 0.001));
            assertWindow(0, 2000);
        });
    }

    @Test
    public void areaLineToggleAndDragZoom() throws Exception {
        JFrame[] frame = new JFrame[1];
        DashboardChartPanel[] panel = new DashboardChartPanel[1];
        ChartToolBar[] bar = new ChartToolBar[1];
        // A visible 1000 x 600 frame gives the chart panel a real size for painting and for mouse
        // coordinates.
        onEdt(() -> {
            frame[0] = new JFrame();
            JPanel p = new JPanel(new java.awt.BorderLayout());
            p.add(bar[0] = new ChartToolBar(), java.awt.BorderLayout.NORTH);
            p.add(panel[0] = new DashboardChartPanel());
            frame[0].setContentPane(p);
            frame[0].setSize(1000, 600);
            frame[0].setVisible(true);
        });
        try {
            fill100s();
            onEdt(() -> {
                ZoomChartPanel chartPanel = find(panel[0], ZoomChartPanel.class).get(0);
                AbstractButton toggle = button(bar[0], "dlg.Toolbar.changecharttype");
                // The first click switches to a line chart with an XY line renderer, and the
                // second click returns to the gradient area renderer.
                toggle.doClick();
                assertEquals(ChartType.XY_LINE, ChartController.getInstance().getChartType());
                assertTrue(toggle.isSelected());
                assertTrue(chartPanel.getChart().getXYPlot().getRenderer() instanceof XYLineAndShapeRenderer);
                toggle.doClick();
                assertFalse(toggle.isSelected());
                assertTrue(chartPanel.getChart().getXYPlot().getRenderer() instanceof GradientAreaRenderer);

                // Painting once into an image lays out the chart, so its screen data area has real
                // bounds before it is read.
                chartPanel.paint(new BufferedImage(chartPanel.getWidth(), chartPanel.getHeight(),
                        BufferedImage.TYPE_INT_ARGB).createGraphics());
                Rectangle2D area = chartPanel.getScreenDataArea();
                int y = (int) area.getCenterY();
                // Points at a quarter and at half of the data area's width map to 25 s and 50 s of
                // the 100 s view.
                int x1 = (int) (area.getMinX() + area.getWidth() * 0.25);
                int x2 = (int) (area.getMinX() + area.getWidth() * 0.5);
                drag(chartPanel, x1, y, x2, y);
                // A 1 s tolerance covers pixel rounding at the drag ends.
                assertWindow(25000, 50000, 1000);
                // The time axis shows the window itself, also off the sample grid.
                assertTrue(ChartController.scrollWindow(0.1234, 0.789));
                DateRange w2 = RangeModel.INSTANCE.getWindowRange();
                // The axis bounds match the window to within half a millisecond.
                assertEquals(w2.start.getTime(), chartPanel.getChart().getXYPlot().getDomainAxis().getLowerBound(), 0.5);
                assertEquals(w2.end.getTime(), chartPanel.getChart().getXYPlot().getDomainAxis().getUpperBound(), 0.5);
            });
        } finally {
            onEdt(() -> frame[0].dispose());
        }
    }

    @Test
    public void dragLeftwardUpwardOrWithZoomOff() throws Exception {
        JFrame[] frame = new JFrame[1];
        DashboardChartPanel[] panel = new DashboardChartPanel[1];
        onEdt(() -> {
            frame[0] = new JFrame();
            frame[0].setContentPane(panel[0] = new DashboardChartPanel());
            frame[0].setSize(1000, 600);
            frame[0].setVisible(true);
        });
        try {
            fill100s();
            onEdt(() -> {
                ZoomChartPanel p = find(panel[0], ZoomChartPanel.class).get(0);
                // As in the previous test, painting once fixes the data area that the drag
                // coordinates are taken from.
                p.paint(new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_ARGB).createGraphics());
                Rectangle2D area = p.getScreenDataArea();
                int y = (int) area.getCenterY();
                int x1 = (int) (area.getMinX() + area.getWidth() * 0.25);
                int x2 = (int) (area.getMinX() + area.getWidth() * 0.5);
                // Right to left: the window is the selection, not the area right of the start.
                drag(p, x2, y, x1, y);
                assertWindow(25000, 50000, 1000);
                // Upward, with vertical zooming on as well.
                ChartController.showAll();
                p.setRangeZoomable(true);
                drag(p, x1, y, x2, y - 50);
                assertWindow(25000, 50000, 1000);
                // With zooming off a plain drag changes nothing.
                ChartController.showAll();
                p.setDomainZoomable(false);
                p.setRangeZoomable(false);
                drag(p, x1, y, x2, y);
                assertWindow(0, 100000);
            });
        } finally {
            onEdt(() -> frame[0].dispose());
        }
    }

    /**
     * Like the exact assertWindow, but with a tolerance in ms for windows set by mouse drags.
     */
    private void assertWindow(long fromMs, long toMs, long delta) {
        DateRange w = RangeModel.INSTANCE.getWindowRange();
        assertEquals(fromMs, w.start.getTime() - t0, (double) delta);
        assertEquals(toMs, w.end.getTime() - t0, (double) delta);
    }

    /**
     * Sends a press, a drag to the midpoint, a drag to the end and a release straight to the
     * panel's listener methods, bypassing the event queue.
     */
    private static void drag(ZoomChartPanel p, int xa, int ya, int xb, int yb) {
        p.mousePressed(mouse(p, MouseEvent.MOUSE_PRESSED, xa, ya));
        p.mouseDragged(mouse(p, MouseEvent.MOUSE_DRAGGED, (xa + xb) / 2, (ya + yb) / 2));
        p.mouseDragged(mouse(p, MouseEvent.MOUSE_DRAGGED, xb, yb));
        p.mouseReleased(mouse(p, MouseEvent.MOUSE_RELEASED, xb, yb));
    }

    /**
     * A left-button event with click count 1 at the given component coordinates, time-stamped now.
     */
    private static MouseEvent mouse(java.awt.Component c, int id, int x, int y) {
        return new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                MouseEvent.BUTTON1);
    }
}

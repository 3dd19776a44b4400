/*
 * Chart panel that adds drag-to-pan and its own drag-to-zoom on top of ChartPanel. It reads and
 * writes the superclass's private pan and zoom state through accessor objects named for those
 * fields. A drag with panLast set moves the domain and range axes by the drag distance as a
 * fraction of panW and panH. Otherwise a drag from a stored zoom point grows a zoom rectangle
 * clipped to the data area. On release a pan ends, a large enough rectangle is passed to zoom, a
 * small one is discarded, or the popup menu is shown. Neither handler starts a pan or zoom; each
 * acts only when panLast or the zoom point is already set.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.Pannable;
import org.jfree.chart.plot.PlotOrientation;

@SuppressWarnings("serial")
public class PanZoomChartPanel extends ChartPanel {
  /**
   * Last mouse point of a pan in progress; a non-null value is what makes mouseDragged pan and
   * mouseReleased end the pan.
   */
  private Point getPanLast() {
    return (Point) panLastAccessor.getValue();
  }

  private void setPanLast(Point point) {
    panLastAccessor.setValue(point);
  }

  /**
   * Accessor for ChartPanel's panLast field; the getter and setter above go through it, so they
   * work on the superclass's state.
   */
  private FieldAccessor panLastAccessor = new FieldAccessor(this,
                                                            ChartPanel.class,
                                                            "panLast");

  /**
   * <code>true</code> if an off-screen buffer should be used (this can improve
   * performance).
   */
  private FieldAccessor useBufferAccessor = new FieldAccessor(this,
                                                              ChartPanel.class,
                                                              "useBuffer");

  protected final boolean isUseBuffer() {
    return (Boolean) useBufferAccessor.getValue();
  }

  /**
   * ChartPanel's zoomRectangle: null when no rectangle is being dragged, otherwise the rectangle
   * that mouseReleased may turn into a zoom.
   */
  private FieldAccessor zoomRectangleAccessor = new FieldAccessor(
                                                                  this,
                                                                  ChartPanel.class,
                                                                  "zoomRectangle");

  private Rectangle2D getZoomRectangle() {
    return (Rectangle2D) zoomRectangleAccessor.getValue();
  }

  protected final void setZoomRectangle(Rectangle2D rect) {
    zoomRectangleAccessor.setValue(rect);
  }

  /**
   * ChartPanel's zoomPoint, the screen point where a zoom drag started; mouseDragged stops early
   * while it is null.
   */
  private FieldAccessor zoomPointAccessor = new FieldAccessor(this,
                                                              ChartPanel.class,
                                                              "zoomPoint");

  private Point2D getZoomPoint() {
    return (Point2D) zoomPointAccessor.getValue();
  }

  protected final void clearZoomPoint() {
    zoomPointAccessor.setValue(null);
  }

  /**
   * ChartPanel's panW and panH hold the sizes that pan distances are divided by.
   */
  private FieldAccessor panWAccessor = new FieldAccessor(this,
                                                         ChartPanel.class,
                                                         "panW");

  private double getPanW() {
    return (Double) panWAccessor.getValue();
  }

  private FieldAccessor panHAccessor = new FieldAccessor(this,
                                                         ChartPanel.class,
                                                         "panH");

  private double getPanH() {
    return (Double) panHAccessor.getValue();
  }

  /**
   * ChartPanel's orientation, used when zooming to decide which screen direction belongs to the
   * domain axis; panning asks the plot for its orientation instead.
   */
  private FieldAccessor orientationAccessor = new FieldAccessor(
                                                                this,
                                                                ChartPanel.class,
                                                                "orientation");

  private PlotOrientation getOrientation() {
    return (PlotOrientation) orientationAccessor.getValue();
  }

  /**
   * Calls ChartPanel's drawZoomRectangle(Graphics2D, boolean) with the xor argument true, so
   * drawing the same rectangle twice leaves the screen as it was; the unbuffered drag path uses
   * this to erase the old rectangle before drawing the new one.
   */
  private MethodInvoker drawZoomRectangleAccessor = new MethodInvoker(
                                                                      this,
                                                                      ChartPanel.class,
                                                                      "drawZoomRectangle",
                                                                      Graphics2D.class,
                                                                      Boolean.TYPE);

  private void paintZoomRectangle(Graphics2D g2) {
    drawZoomRectangleAccessor.invoke(g2, true);
  }

  /**
   * Preferred size 680 by 420, limits 300 by 200 and 1024 by 768, no off-screen buffer, no
   * properties item, copy, save and print items, zoom argument false, tooltips on.
   */
  public PanZoomChartPanel(JFreeChart chart) {
    super(chart,
          680,
          420,
          300,
          200, // minimum
          1024,
          768, // maximum
          false, // buffered
          false, // properties
          true, // copy
          true, // save
          true, // print
          false, // zoom
          true); // tooltips
  }

  /**
   * Handles a 'mouse dragged' event.
   * <P>
   * While panning, the plot axes are moved by the drag distance. Otherwise, if
   * a zoom has been started, the x and y coordinates are translated into the
   * zoomable range of the current plot and the zoom rectangle is drawn
   * on-screen.
   * 
   * @param e
   *                the mouse event.
   */
  public void mouseDragged(MouseEvent e) {
    // if the popup menu has already been triggered, do nothing...
    if (getPopupMenu() != null && getPopupMenu().isShowing()) {
      return;
    }

    // A pan is in progress; each drag moves the axes by the distance since the previous event, not
    // since the press.
    if (getPanLast() != null) {
      double dx = e.getX() - getPanLast().getX();
      double dy = e.getY() - getPanLast().getY();
      // No movement, so skip the replot and leave panLast as it is.
      if (dx == 0.0 && dy == 0.0) {
        return;
      }
      // Signs make the data follow the mouse: screen x grows with the axis, so dx is negated;
      // screen y grows downward against the range axis, so dy is not. For example dx = 20 with
      // panW = 400 gives wPercent = -0.05.
      double wPercent = -dx / ((Double) panWAccessor.getValue());
      double hPercent = dy / ((Double) panHAccessor.getValue());
      // Notification is switched off while both axes move and the old flag is restored afterwards,
      // so the chart is not redrawn between the domain and range moves.
      boolean old = getChart().getPlot().isNotify();
      getChart().getPlot().setNotify(false);
      Pannable pannable = (Pannable) getChart().getPlot();
      // In a horizontal plot the domain axis runs along screen y, so it takes the vertical
      // fraction and the range axis the horizontal one.
      if (((Pannable) getChart().getPlot()).getOrientation() == PlotOrientation.VERTICAL) {
        pannable.panDomainAxes(wPercent, getChartRenderingInfo().getPlotInfo(), getPanLast());
        pannable.panRangeAxes(hPercent, getChartRenderingInfo().getPlotInfo(), getPanLast());
      }
      else {
        pannable.panDomainAxes(hPercent, getChartRenderingInfo().getPlotInfo(), getPanLast());
        pannable.panRangeAxes(wPercent, getChartRenderingInfo().getPlotInfo(), getPanLast());
      }
      // Store the current point so the next drag measures from here.
      setPanLast(e.getPoint());
      getChart().getPlot().setNotify(old);
      return;
    }

    if (getZoomPoint() == null) {
      return;
    }

    // Graphics for drawing straight onto the panel; disposed before the method returns.
    Graphics2D g2 = (Graphics2D) getGraphics();

    boolean hZoom, vZoom;
    // hZoom means screen x is zoomable and vZoom screen y; in a horizontal plot the range axis
    // runs along x.
    if (getOrientation() == PlotOrientation.HORIZONTAL) {
      hZoom = isRangeZoomable();
      vZoom = isDomainZoomable();
    }
    else {
      hZoom = isDomainZoomable();
      vZoom = isRangeZoomable();
    }

    // get the scaled data area...
    Rectangle2D scaledDataArea = getScreenDataArea((int) getZoomPoint().getX(),
                                                   (int) getZoomPoint().getY());

    // Unbuffered: draw the current rectangle once more to erase it before it is replaced.
    if (!isUseBuffer()) {
      paintZoomRectangle(g2);
    }
    // Both directions zoom: the rectangle runs from the zoom point to the mouse, with x held
    // inside the data area and y held at or above its bottom edge.
    if (hZoom && vZoom) {
      // selected rectangle shouldn't extend outside the data area...
      double xmax = Math.min(e.getX(), scaledDataArea.getMaxX());
      xmax = Math.max(xmax, scaledDataArea.getMinX());
      double ymax = Math.min(e.getY(), scaledDataArea.getMaxY());
      setZoomRectangle(new Rectangle2D.Double(getZoomPoint().getX(),
                                               getZoomPoint().getY(),
                                               xmax - getZoomPoint().getX(),
                                               ymax - getZoomPoint().getY()));
    }
    else if (hZoom) {
      // Only x zooms: x is clamped to the data area, e.g. area 50 to 450 and mouse at 500 gives
      // xmax 450; the rectangle spans the full data-area height.
      double xmax = Math.max(Math.min(e.getX(), scaledDataArea.getMaxX()),
                             scaledDataArea.getMinX());
      setZoomRectangle(new Rectangle2D.Double(getZoomPoint().getX(),
                                               scaledDataArea.getMinY(),
                                               xmax - getZoomPoint().getX(),
                                               scaledDataArea.getHeight()));
    }
    else if (vZoom) {
      // Only y zooms: the rectangle spans the full data-area width, with y held at or above the
      // bottom edge.
      double ymax = Math.min(e.getY(), scaledDataArea.getMaxY());
      setZoomRectangle(new Rectangle2D.Double(scaledDataArea.getMinX(),
                                               getZoomPoint().getY(),
                                               scaledDataArea.getWidth(),
                                               ymax - getZoomPoint().getY()));
    }
    // Dragging left of or above the start gives a negative width or height; flip it so x and y
    // are the left and top edges. With no zoomable direction there is no rectangle.
    if (getZoomRectangle() != null
        && (getZoomRectangle().getWidth() < 0 || getZoomRectangle().getHeight() < 0)) {
      setZoomRectangle(normalizeRectangle(getZoomRectangle()));
    }
    // Buffered: a repaint shows the new rectangle; unbuffered: draw it directly, completing the
    // erase-then-draw pair.
    if (isUseBuffer()) {
      repaint();
    }
    else {
      paintZoomRectangle(g2);
    }
    g2.dispose();

  }

  /**
   * Handles a 'mouse released' event. Ends a pan, or zooms to the dragged
   * rectangle, or shows the popup menu on a popup trigger.
   * 
   * @param e
   *                information about the event.
   */
  public void mouseReleased(MouseEvent e) {
    // Releasing ends a pan and restores the normal cursor; that release does no zoom or popup
    // handling.
    if (getPanLast() != null) {
      setPanLast(null);
      setCursor(Cursor.getDefaultCursor());
    }
    else if (getZoomRectangle() != null) {

      boolean hZoom = false;
      boolean vZoom = false;
      if (getOrientation() == PlotOrientation.HORIZONTAL) {
        hZoom = isRangeZoomable();
        vZoom = isDomainZoomable();
      }
      else {
        hZoom = isDomainZoomable();
        vZoom = isRangeZoomable();
      }

      // A zoom happens only if the mouse moved at least the trigger distance along a zoomable
      // direction; with a distance of 10, a drag from x = 100 to x = 105 in an x-only plot is too
      // short.
      boolean zoomTrigger1 = hZoom
        && Math.abs(e.getX() - getZoomPoint().getX()) >= getZoomTriggerDistance();
      boolean zoomTrigger2 = vZoom
        && Math.abs(e.getY() - getZoomPoint().getY()) >= getZoomTriggerDistance();
      if (zoomTrigger1 || zoomTrigger2) {
        double xmax;
        double ymax;

        // get the scaled data area...
        Rectangle2D scaledDataArea = getScreenDataArea((int) getZoomPoint().getX(),
                                                       (int) getZoomPoint().getY());
        // Right and bottom data-area edges, used to trim the rectangle's width and height so the
        // zoom stays inside the area.
        xmax = scaledDataArea.getMaxX();
        ymax = scaledDataArea.getMaxY();

        // y is not zoomable: keep the full data-area height and zoom only along x.
        if (!vZoom) {

          // use the full height of the data area
          Rectangle2D zoomRect = new Rectangle2D.Double(
                                                         getZoomRectangle().getX(),
                                                         scaledDataArea.getMinY(),
                                                         Math.min(
                                                                   getZoomRectangle().getWidth(),
                                                                   (xmax - getZoomRectangle().getX())),
                                                         scaledDataArea.getHeight());

          zoom(zoomRect);
        }
        else if (!hZoom) {
          // use the full width of the data area
          Rectangle2D zoomRect = new Rectangle2D.Double(
                                                         scaledDataArea.getMinX(),
                                                         getZoomRectangle().getY(),
                                                         scaledDataArea.getWidth(),
                                                         Math.min(
                                                                   getZoomRectangle().getHeight(),
                                                                   (ymax - getZoomRectangle().getY())));

          zoom(zoomRect);
        }
        else {
          // Both directions: keep the dragged rectangle, trimmed at the right and bottom edges.
          Rectangle2D zoomRect = new Rectangle2D.Double(
                                                         getZoomRectangle().getX(),
                                                         getZoomRectangle().getY(),
                                                         Math.min(
                                                                   getZoomRectangle().getWidth(),
                                                                   (xmax - getZoomRectangle().getX())),
                                                         Math.min(
                                                                   getZoomRectangle().getHeight(),
                                                                   (ymax - getZoomRectangle().getY())));

          zoom(zoomRect);
        }
        // Clear the zoom state so the next drag does not continue this zoom.
        clearZoomPoint();
        setZoomRectangle(null);
      }
      else {

        // Too short to zoom: remove the drawn rectangle, by repaint when buffered or by drawing it
        // again otherwise, then clear the zoom state.
        Graphics2D g2 = (Graphics2D) getGraphics();
        if (isUseBuffer()) {
          repaint();
        }
        else {
          paintZoomRectangle(g2);
        }
        g2.dispose();
        clearZoomPoint();
        setZoomRectangle(null);
      }

    }
    else if (e.isPopupTrigger()) {
      // Reached only when neither a pan nor a zoom rectangle was active.
      if (getPopupMenu() != null) {
        displayPopupMenu(e.getX(), e.getY());
      }
    }
  }

  /**
   * Normalises the specified rectangle so that its width and height are positive.
   * 
   * @param rect
   *                the rectangle to normalize.
   * 
   * @return a rectangle with positive width and height.
   */
  private static Rectangle2D normalizeRectangle(Rectangle2D rect) {
    // Negative width: shift x left by the width and make it positive, e.g. x 200 with width -50
    // becomes x 150 with width 50.
    if (rect.getWidth() < 0) {
      rect = new Rectangle2D.Double(rect.getX() + rect.getWidth(),
                                     rect.getY(),
                                     -rect.getWidth(),
                                     rect.getHeight());
    }
    // Same for a negative height, shifting y up.
    if (rect.getHeight() < 0) {
      rect = new Rectangle2D.Double(rect.getX(),
                                     rect.getY() + rect.getHeight(),
                                     rect.getWidth(),
                                     -rect.getHeight());
    }
    return rect;
  }

}

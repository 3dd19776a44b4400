package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.LegendItem;
import org.jfree.chart.renderer.xy.XYAreaRenderer;

/**
 * Area renderer that fills each series with a vertical gradient from opaque
 * at the bottom to translucent at the top.
 * 
 */
public final class GradientAreaRenderer extends XYAreaRenderer {
  @SuppressWarnings("unused")
  private final Logger logger = Logger.getLogger(getClass());
  /**
   * Alpha at the top of the gradient, 128 out of 255. When it equals maxAlpha, plain colors are
   * used instead of gradients.
   */
  private int alpha = 128;
  private static int maxAlpha = 0x00ff;

  /**
   * Paints are assigned for series 0 to 49.
   */
  private static final int seriesCount = 50;

  public GradientAreaRenderer() {
    super(XYAreaRenderer.AREA, null, null);
    super.setOutline(true);
    // Should be updated upon resize for correct effect.
    this.updateSeriesPaints(320);
  }

  /**
   * Updates the gradients whenever the panel is resized or moved.
   * 
   */
  public GradientAreaRenderer(ChartPanel panel) {
    super(XYAreaRenderer.AREA, null, null);
    super.setOutline(true);

    // The listener recomputes the gradients from the panel's new height.
    panel.addComponentListener(new RendererResizeListener(this));

    // Should be updated upon resize for correct effect.
    this.updateSeriesPaints(panel.getHeight());
  }

  @Override
  public final LegendItem getLegendItem(int datasetIndex, int series) {
    LegendItem item = super.getLegendItem(datasetIndex, series);

    // The legend shows the first color of the gradient
    Paint paint = item.getFillPaint();
    // The legend swatch is solid: the bottom, fully opaque color of the gradient.
    if (paint instanceof GradientPaint) {
      paint = ((GradientPaint) paint).getColor1();
    }
    item.setFillPaint(paint);

    return item;
  }

  final void updateSeriesPaints(int height) {
    // Generate the colors as we need them
    PaletteDrawingSupplier supplier = new PaletteDrawingSupplier();
    for (int series = 0; series < seriesCount; series++) {
      Color c = (Color) supplier.getNextPaint();

      Paint p;
      if (alpha != maxAlpha) {
        // Makes the lines recede into the background.
        p = new GradientPaint(new Point2D.Float(0, height), new Color(c.getRed(),
                                                                      c.getGreen(),
                                                                      c.getBlue(),
                                                                      maxAlpha),
                              new Point2D.Float(0, 0),
                              new Color(c.getRed(),
                                        c.getGreen(),
                                        c.getBlue(),
                                        alpha).brighter());
      }
      else
        p = c;

      // false sends no change event for each series.
      this.setSeriesPaint(series, p, false);
      // The outline is a lighter color at alpha 180, brightened twice.
      c = new Color(c.getRed(), c.getGreen(), c.getBlue(), 180);
      c = c.brighter().brighter();
      this.setSeriesOutlinePaint(series, c, false);
    }
  }

  /**
   * Makes the lines recede into the background.
   * 
   */
  private Paint createGradientPaint(Color c, int height) {
    return new GradientPaint(new Point2D.Float(0, height), new Color(c.getRed(),
                                                                     c.getGreen(),
                                                                     c.getBlue(),
                                                                     maxAlpha),
                             new Point2D.Float(0, 0),
                             new Color(c.getRed(),
                                       c.getGreen(),
                                       c.getBlue(),
                                       alpha).brighter());
  }
}

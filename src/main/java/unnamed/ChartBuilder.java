package unnamed;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;

/**
 * Builds the time-series charts of the dashboard and the HTML report.
 */
public final class ChartBuilder {
  private ChartBuilder() {
  }

  /**
   * A time chart with legend over the data. The area renderer follows the panel's height when a
   * panel is given; without one its gradient height is fixed.
   */
  public static JFreeChart createChart(String title, XYDataset data, ChartPanel panel) {
    JFreeChart chart = ChartFactory.createTimeSeriesChart(title, null, null, data, true, true, false);
    XYPlot plot = chart.getXYPlot();
    plot.setDrawingSupplier(new PaletteDrawingSupplier());
    plot.setRenderer(panel == null ? new GradientAreaRenderer() : new GradientAreaRenderer(panel));
    // The value axis starts at zero, so the areas and the zero-valued series stay in view.
    ((NumberAxis) plot.getRangeAxis()).setAutoRangeIncludesZero(true);
    return chart;
  }

  /** Applies the Theme colours and fonts. */
  public static void applyStyle(JFreeChart chart) {
    chart.setBackgroundPaint(Theme.getWhiteColor());
    if (chart.getTitle() != null) {
      chart.getTitle().setPaint(Theme.getShadowColor());
    }
    if (chart.getLegend() != null) {
      chart.getLegend().setItemFont(Theme.getSmallFont());
      chart.getLegend().setBackgroundPaint(Theme.getWhiteColor());
    }
    XYPlot plot = chart.getXYPlot();
    plot.setBackgroundPaint(Theme.getWhiteColor());
    plot.setDomainGridlinePaint(Theme.getBorderColor());
    plot.setRangeGridlinePaint(Theme.getBorderColor());
    plot.setOutlinePaint(Theme.getBorderColor());
    plot.getDomainAxis().setTickLabelFont(Theme.getSmallFont());
    plot.getRangeAxis().setTickLabelFont(Theme.getSmallFont());
  }
}

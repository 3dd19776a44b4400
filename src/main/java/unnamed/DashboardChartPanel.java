package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.bushe.swing.event.annotation.EventSubscriber;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;

/**
 * The dashboard chart of the SeriesStore series, with the preset chooser beside it.
 */
public final class DashboardChartPanel extends JPanel {
  private final ZoomChartPanel chartPanel;
  private final JFreeChart chart;
  private final TextTitle subtitle = new TextTitle(" ");
  private final List<AbstractButton> presetButtons = new ArrayList<>();

  public DashboardChartPanel() {
    super(new BorderLayout());
    this.setBackground(Theme.getWhiteColor());

    chartPanel = new ZoomChartPanel(null);
    chart = ChartBuilder.createChart(" ", SeriesStore.getDataset(), chartPanel);
    ChartBuilder.applyStyle(chart);
    subtitle.setFont(Theme.getSmallFont());
    subtitle.setPaint(Theme.getShadowColor());
    chart.addSubtitle(0, subtitle);
    chartPanel.setChart(chart);
    // Plain drags zoom the time window; ctrl-drags pan the plot.
    chartPanel.setDomainZoomable(true);
    chartPanel.setRangeZoomable(false);
    chart.getXYPlot().setDomainPannable(true);
    this.add(chartPanel, BorderLayout.CENTER);

    JPanel presetPanel = new JPanel();
    presetPanel.setLayout(new BoxLayout(presetPanel, BoxLayout.Y_AXIS));
    presetPanel.setBackground(Theme.getWhiteColor());
    for (MonitorPreset preset : PresetRegistry.INSTANCE.getPresets()) {
      JToggleButton button = new JToggleButton(preset.getName());
      button.setToolTipText(preset.getDescription());
      button.setFont(Theme.getSmallFont());
      button.addActionListener(ChartController.getInstance().presetListener(preset));
      presetButtons.add(button);
      presetPanel.add(button);
    }
    this.add(presetPanel, BorderLayout.WEST);

    SubscriberRegistrar.register(this);
    onChartLabelEvent(null);
    onChartChangeEvent(null);
    onSelectedPresetEvent(null);
  }

  @EventSubscriber
  public void onSeriesChanged(SeriesChangedEvent e) {
    // The collection sends no dataset events, so the plot is handed it again.
    chart.getXYPlot().setDataset(SeriesStore.getDataset());
    // The time axis spans the window, so a drag over the plot selects the times it shows.
    DateRange window = RangeModel.INSTANCE.getWindowRange();
    if (window.isEmpty()) {
      chart.getXYPlot().getDomainAxis().setAutoRange(true);
    } else {
      chart.getXYPlot().getDomainAxis().setRange(window.start.getTime(), window.end.getTime());
    }
  }

  @EventSubscriber
  public void onChartLabelEvent(ChartLabelEvent e) {
    chart.setTitle(ChartController.getInstance().getChartTitle());
    chart.getTitle().setPaint(Theme.getShadowColor());
    subtitle.setText(ChartController.getInstance().getChartInfo());
  }

  @EventSubscriber
  public void onChartChangeEvent(ChartChangeEvent e) {
    XYPlot plot = chart.getXYPlot();
    if (ChartController.getInstance().getChartType() == ChartType.XY_LINE) {
      XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
      for (int i = 0; i < PaletteDrawingSupplier.paints.length; i++) {
        renderer.setSeriesPaint(i, PaletteDrawingSupplier.paints[i], false);
      }
      renderer.setBaseStroke(PaletteDrawingSupplier.strokes[0], false);
      renderer.setAutoPopulateSeriesStroke(false);
      plot.setRenderer(renderer);
    } else {
      plot.setRenderer(new GradientAreaRenderer(chartPanel));
    }
  }

  @EventSubscriber
  public void onSelectedPresetEvent(SelectedPresetEvent e) {
    String selected = ChartController.getInstance().getSelectedPreset();
    for (AbstractButton button : presetButtons) {
      button.setSelected(button.getText().equals(selected));
    }
  }
}

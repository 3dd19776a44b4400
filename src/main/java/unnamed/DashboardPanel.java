/*
 * Stacks a chart toolbar, the dashboard chart and the top-list tabs in one white, full-width
 * column.
 */
package unnamed;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public final class DashboardPanel extends JPanel {
  public DashboardPanel() {
    super();
    // Rows 2 and 3 grow; the chart is capped at 500 px high and the tabs kept at least 150 px
    // high.
    this.setLayout(new MigLayout("fill,insets 0", "[grow]", "[align top][align top, grow][align top, grow]"));
    this.setBackground(Theme.getWhiteColor());

    ChartToolBar toolbar = new ChartToolBar();
    this.add(toolbar, "wrap, growx, aligny top");

    DashboardChartPanel chartPanel = new DashboardChartPanel();
    this.add(chartPanel, "wrap, grow, height ::500, aligny top");

    TopListsTabs topLists = new TopListsTabs();
    this.add(topLists, "wrap, grow, height 150::, aligny top");
  }
}

/*
 * Abstract panel that pairs a pie chart with a table of top-list rows supplied by an
 * AbstractTopListModel. Every table-model change rebuilds the pie from column 1 (slice name) and
 * column 2 (numeric value), with at most MAX_SLICES slices. refresh loads rows through
 * fetchTopList. While the panel is hidden, ContextEvents only mark it dirty, and the load waits
 * for the next setVisible(true). Subclasses may add controls next to the CSV export button, which
 * publishes the table as CSV.
 */
package unnamed;

import org.bushe.swing.event.annotation.EventSubscriber;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.miginfocom.swing.MigLayout;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;

public abstract class TopListPanel extends JPanel implements TableModelListener {

	/**
	 * Includes the "other" slice, so at most 7 rows get their own slice once there are more than 8
	 * rows.
	 */
	private static final int MAX_SLICES = 8;


	private DefaultPieDataset pieDataset;
	private AbstractTopListModel tableSource;
	private ChartPanel chartPanel;
	private final String titleText;
	private final String exportName;
	
	protected JTable table;
	/**
	 * Starts true so the first showing loads data.
	 */
	private boolean dirty = true;

	TopListPanel(String titleKey, String exportCaptionKey, String infoKey, AbstractTopListModel tableModel) {
		titleText = Messages.getString(titleKey);
		exportName = Messages.getString(exportCaptionKey);
		tableSource = tableModel;

		setLayout(new MigLayout("insets 0", "[grow 50, ::600]0[grow 50]", "[][grow]"));

		add(new HeaderTextArea(Messages.getString(infoKey)), "growx, span 2, wrap");

		pieDataset = new DefaultPieDataset();
		JFreeChart chart = createChart(titleText, pieDataset);

		// Zoom is off and tooltips are on; setRangeZoomable below disables range zoom as well.
		chartPanel = new ChartPanel(chart, 680/*width*/, 420/*height*/, 200/*minimumDrawWidth*/, 200/*minimumDrawHeight*/, 2000/*maximumDrawWidth*/, 2000/*maximumDrawHeight*/, false/*useBuffer*/, false/*properties*/, true/*save*/, true/*print*/, false/*zoom*/, true/*tooltips*/);

		chartPanel.setRangeZoomable(false);
		JPanel subPanel = new JPanel();
		subPanel.setLayout(new MigLayout("insets 0, fill"));
		subPanel.add(new BackingComponent(this), "height 5:5:5, wrap");

		subPanel.add(chartPanel, "grow, width 200::600, height 150::2000, wrap");
		subPanel.add(new BackingComponent(this), "height 0:0:0");

		add(subPanel, "grow, width 200::600, height 150::2000");

		table = new ResultTable(tableSource);

		table.setDefaultRenderer(Double.class, new RatioCellRenderer());
		table.setDefaultRenderer(Long.class, new SecondsCellRenderer());
		table.getColumnModel().getColumn(0).setCellRenderer(new SwatchCellRenderer());
		table.getModel().addTableModelListener(this);
		JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new MigLayout("insets 0, fill"));
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new MigLayout("height 0::, insets 0, fill"));
		// Called from this constructor, so an override runs before the subclass's own field
		// initializers and constructor body.
		addExtraControls(controlPanel);
		JButton exportBtn = new JButton(Messages.getString("dlg.TopListsPanel.savetocsv"));
		// Enabled once, from the context at construction time.
		exportBtn.setEnabled(ContextHolder.context.allowsExport());
		controlPanel.add(exportBtn, "align right");
		exportBtn.addActionListener(e -> this.exportCsv());
		dataPanel.add(controlPanel, "right, width 0::, height 28:28:28, wrap");

		dataPanel.add(scrollPane, "left, grow, width 200::, height 150::, wrap");
		dataPanel.add(new BackingComponent(this), "height 3:3:3");
		add(dataPanel, "left, grow, width 200::, height 150::");

		// Builds the initial pie from whatever rows the model already holds.
		tableChanged(null);

	}

	protected void addExtraControls(JPanel panel) {
	
	}
	
	private void exportCsv() {
		SubscriberRegistrar.publish(new DataPaths(tableSource.toCsv(), exportName));
	}

	@EventSubscriber
	public void onRefreshEvent(ContextEvent event) {
		// Hidden panels defer the load; setVisible picks it up through the dirty flag.
		if (this.isVisible()) {
			refresh();
		} else {
			dirty = true;
		}
	}

	private static JFreeChart createChart(String title, DefaultPieDataset dataset) {
		GradientPiePlot plot = createPlot(dataset);
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		chart.getTitle().setPaint(Theme.getShadowColor());
		return chart;
	}

	protected final void refresh() {
		// The flag is cleared before loading, and the fetched list is handed to the model with
		// setRows.
		dirty = false;
		tableSource.setRows((List) SwingTasks.supplyWithTimer(() -> (tableSource.fetchTopList())));
	}

	@Override
	public void setVisible(boolean visible) {
		// The panel is made visible first, then stale data is reloaded if a context change came in
		// while it was hidden.
		super.setVisible(visible);
		if (visible && dirty) {
			refresh();
		}
	}

	private static GradientPiePlot createPlot(DefaultPieDataset dataset) {
		GradientPiePlot plot = new GradientPiePlot(dataset);
		RectangleInsets insets = new RectangleInsets(0, 5, 5, 5);
		plot.setInsets(insets);
		plot.setBaseSectionOutlinePaint(PaletteDrawingSupplier.outlinePaints[0]);
		plot.setBaseSectionOutlineStroke(PaletteDrawingSupplier.strokes[0]);
		plot.setDrawingSupplier(new PaletteDrawingSupplier());

		plot.setMaximumLabelWidth(0.2);
		plot.setInteriorGap(0.03);
		return plot;
	}

	private double valueAt(int row) {
		// Column 2 must hold a Number, otherwise the cast throws.
		return ((Number) tableSource.getValueAt(row, 2)).doubleValue();
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		((GradientPiePlot) chartPanel.getChart().getPlot()).setDataset(null);
		chartPanel.setChart(null);
		pieDataset.clear();
		// Example: 10 rows give rows 0-6 their own slices, and rows 7-9 are summed into "other",
		// for 8 slices. With 8 rows or fewer, each row is its own slice; rows with the same name
		// in column 1 share one slice, and the last value wins.
		if (tableSource.getRowCount() > MAX_SLICES) {
			double otherSum = 0;
			for (int i = 0; i < tableSource.getRowCount(); i++) {
				// One below MAX_SLICES, leaving room for the "other" slice.
				if (i < MAX_SLICES - 1) {
					pieDataset.setValue((Comparable) tableSource.getValueAt(i, 1), valueAt(i));
				} else {
					otherSum += valueAt(i);
				}
			}
			pieDataset.setValue(Messages.getString("general.chartother"), otherSum);
		} else {
			for (int i = 0; i < tableSource.getRowCount(); i++) {
				pieDataset.setValue((Comparable) tableSource.getValueAt(i, 1), valueAt(i));
			}
		}
		chartPanel.setChart(createChart(titleText, pieDataset));
	}
}

/*
 * Lets the user choose which named items are plotted as line-chart series, set their order, and
 * pick a moving-average smoothing level. Each time the dialog is shown, both lists are reloaded
 * from ProviderRegistry and SeriesStore and the slider is set from ChartController. The button
 * handlers edit the right-hand list model and make the same change in ChartController (add, remove
 * or swap a series), so row i of that list must stay series i in the chart. getInstance lazily
 * creates one shared dialog, and the constructor registers it on the event bus so a
 * LineChartSettingsAction event shows it.
 */
package unnamed;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Allows the user to customize
 * which query items are included in the chart.
 */
public final class LineChartSettingsDialog extends PersistentDialog {

	private final Logger log = Logger.getLogger(getClass());

	// make dialog a singleton
	private static LineChartSettingsDialog instance = null;

	/**
	 * Each slider step stands for five units of the controller's moving-average value: slider
	 * position 3 is stored as setLineChartMovAvg(15), and a stored 15 is shown as position 3.
	 */
	private static final int smoothScale = 5;

	private final JList allItemsList;
	private final JList chartItemsList;
	private final DefaultListModel allItemsModel;
	/**
	 * Mirrors the chart's series order: moveUp and moveDown pass row indices straight to
	 * swapSeries, so the rows must stay aligned with the controller's series.
	 */
	private final DefaultListModel chartItemsModel;
	private final JSlider smoothSlider;

	/**
	 * Builds a separate dialog, not the shared instance, and shows it on the event dispatch
	 * thread.
	 */
	private static void createAndShow() {
		SwingUtilities.invokeLater(() -> {
			LineChartSettingsDialog d = new LineChartSettingsDialog();
			d.setVisible(true);
		});
	}

	/**
	 * Synchronized so that concurrent first calls still create only one dialog; every later call
	 * returns that same object.
	 */
	public static synchronized LineChartSettingsDialog getInstance() {
		if (instance == null) {
			instance = new LineChartSettingsDialog();
		}
		return instance;
	}

	public LineChartSettingsDialog() {
		super(Messages.getString("dlg.LineChartSettings.title"));
		// Hiding instead of disposing keeps the dialog and its list models reusable for the next
		// setVisible(true).
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		Container cp = getContentPane();

		// Three columns: available items (at least 200 px), the button column, and chart items (at
		// least 200 px), separated by 10 px gaps.
		cp.setLayout(new MigLayout("", "[200::]10[]10[200::]", ""));

		HeaderTextArea info = new HeaderTextArea(Messages.getString("dlg.LineChartSettingsDialog.info"));
		cp.add(info, "growx, span 3, align left, wrap");

		cp.add(new JLabel(Messages.getString("dlg.LineChartSettings.allitems")), "span 2");
		cp.add(new JLabel(Messages.getString("dlg.LineChartSettings.chart")), "wrap");

		allItemsModel = new DefaultListModel<>();
		allItemsList = new JList<>(allItemsModel);
		// Several rows may be selected here because the >> button adds the whole selection in one
		// batch.
		allItemsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		allItemsList.setVisibleRowCount(-1);

		cp.add(new JScrollPane(allItemsList), "width 250!, height 200!");

		JPanel moveButtons = new JPanel();
		// The 20 px row gap separates the up/down pair from the add/remove pair.
		moveButtons.setLayout(new MigLayout("insets 0", "", "[][]20[][]"));

		JButton upBtn = new JButton(Messages.getString("dlg.LineChartSettings.up"));
		upBtn.addActionListener(this::moveUp);
		// The shared size group "a" gives all four buttons the same size.
		moveButtons.add(upBtn, "wrap, sg a");

		JButton downBtn = new JButton(Messages.getString("dlg.LineChartSettings.down"));
		downBtn.addActionListener(this::moveDown);
		moveButtons.add(downBtn, "wrap, sg a");

		JButton plusBtn = new JButton(">>");
		plusBtn.addActionListener(this::addSelectedItems);
		moveButtons.add(plusBtn, "wrap, sg a");

		JButton minusBtn = new JButton("<<");
		minusBtn.addActionListener(this::removeSelectedItem);
		moveButtons.add(minusBtn, "wrap, sg a");

		cp.add(moveButtons, "aligny top");

		chartItemsModel = new DefaultListModel<>();
		chartItemsList = new JList<>(chartItemsModel);
		// Only one row can be selected, since the remove, up and down handlers each act on a
		// single selected index.
		chartItemsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		chartItemsList.setVisibleRowCount(-1);
		cp.add(new JScrollPane(chartItemsList), "width 250!, height 200!, wrap");

		JPanel smoothPanel = new JPanel(new MigLayout("insets 0"));
		JLabel smoothLabel = new JLabel(Messages.getString("dlg.LineChartSettings.smooth"));
		smoothPanel.add(smoothLabel, "aligny center");

		// Range 0..smoothScale with snapping, so the slider only ever reports whole steps 0 to 5.
		smoothSlider = new JSlider(0, smoothScale);
		smoothSlider.setMinorTickSpacing(1);
		smoothSlider.setMajorTickSpacing(1);
		smoothSlider.setPaintTicks(true);
		smoothSlider.setSnapToTicks(true);
		smoothSlider.setPaintLabels(true);
		smoothSlider.addChangeListener(this::onSmoothChanged);

		smoothPanel.add(smoothSlider, "wrap, width 150!");

		cp.add(smoothPanel, "wrap");

		JPanel buttonBar = new JPanel(new MigLayout("insets 0"));
		JButton closeBtn = new JButton(Messages.getString("dlg.LineChartSettings.close"));
		closeBtn.addActionListener(e -> LineChartSettingsDialog.this.setVisible(false));
		buttonBar.add(closeBtn, "width 100::");
		cp.add(buttonBar, "span 3, alignx center, wrap, gapy 10");

		pack();
		pack();
		setResizable(false);

		// Registration is what routes LineChartSettingsAction events to show().
		SubscriberRegistrar.register(this);
	}

	@EventSubscriber
	public final void show(LineChartSettingsAction event) {
		setVisible(true);
	}

	@Override
	public final String getSettingsPrefix() {
		return "ui.LineChartSettingsDialog";
	}


	/**
	 * The lists are refilled before super.setVisible, so the dialog appears already filled;
	 * clearing each model first keeps rows from an earlier showing from piling up. Hiding skips
	 * the reload.
	 */
	@Override
	public final void setVisible(boolean visible) {
		if (visible) {
			List<NameToken> items = SwingTasks.supplyInWorker(ProviderRegistry::getItemNames);
			allItemsModel.clear();
			for (NameToken tkn : items) {
				allItemsModel.addElement(tkn);
			}
			
			items = SwingTasks.supplyInWorker(SeriesStore::getEntries);
			chartItemsModel.clear();
			for (NameToken tkn : items) {
				chartItemsModel.addElement(tkn);
			}

			// If this changes the slider position, onSmoothChanged fires and stores the step times
			// smoothScale back into the controller.
			smoothSlider.setValue(ChartController.getInstance().getLineChartMovAvg() / smoothScale);
		}
		super.setVisible(visible);
	}

	/**
	 * Runs the same refresh as the showing path of setVisible, without changing visibility.
	 */
	private void reloadItems() {
		List<NameToken> items = SwingTasks.supplyInWorker(ProviderRegistry::getItemNames);
		allItemsModel.clear();
		for (NameToken tkn : items) {
			allItemsModel.addElement(tkn);
		}

		items = SwingTasks.supplyInWorker(SeriesStore::getEntries);
		chartItemsModel.clear();
		for (NameToken tkn : items) {
			chartItemsModel.addElement(tkn);
		}

		smoothSlider.setValue(ChartController.getInstance().getLineChartMovAvg() / smoothScale);
	}

	/**
	 * Items already in the chart list are skipped, so pressing >> twice adds no second series.
	 * Afterwards the first new row is selected: with 3 rows and 2 new items, rows 3 and 4 are
	 * added and index 3 is selected. If nothing was new, the selection is left alone.
	 */
	private void addSelectedItems(ActionEvent e) {
		int before = chartItemsModel.size();
		List<NameToken> selection = (List<NameToken>) allItemsList.getSelectedValuesList();
		for (NameToken tkn : selection) {
			if (!chartItemsModel.contains(tkn)) {
				chartItemsModel.addElement(tkn);
				ChartController.getInstance().addSeries(tkn);
			}
		}
		// Clearing the selection means the next >> press needs a fresh selection.
		allItemsList.clearSelection();

		int after = chartItemsModel.size();
		if (after > before) {
			chartItemsList.setSelectedIndex(before);
		}
	}

	/**
	 * Does nothing when no row is selected. The row leaves the list model first; SeriesStore is
	 * then checked and changed while holding SeriesStore.INSTANCE, so the containment check and
	 * the removal happen as one step for other code that locks the same object.
	 */
	private void removeSelectedItem(ActionEvent e) {
		NameToken item = (NameToken) chartItemsList.getSelectedValue();
		if (item == null) {
			return;
		}
		int index = chartItemsList.getSelectedIndex();
		chartItemsModel.removeElement(item);
		ChartController controller = ChartController.getInstance();
		// the preset is only reset when the series was actually removed
		removeSeries: {
			synchronized (SeriesStore.INSTANCE) {
				if (!SeriesStore.containsEntry(item)) {
					// Leaving the labelled block skips resetting the preset when the store never
					// held this series.
					break removeSeries;
				}
				SeriesStore.removeEntry(item);
				controller.refreshLabels();
			}
			controller.setSelectedPreset(null);
		}
		// Reselects the same position, clamped to the new last row: removing index 4 of 5 rows
		// leaves 4 rows and selects index 3.
		if (chartItemsModel.size() > 0) {
			chartItemsList.setSelectedIndex(Math.min(index, chartItemsModel.size() - 1));
		}
	}

	/**
	 * Swaps the selected row with the one above. With rows A,B,C and C (index 2) selected,
	 * removing index 1 gives A,C and reinserting B at 2 gives A,C,B; swapSeries(2,1) repeats this
	 * in the chart. Row 0 or no selection (-1) is ignored.
	 */
	private void moveUp(ActionEvent e) {
		int selected = chartItemsList.getSelectedIndex();
		if (selected <= 0) {
			return;
		}
		NameToken item = (NameToken) chartItemsModel.remove(selected - 1);
		chartItemsModel.insertElementAt(item, selected);
		ChartController.getInstance().swapSeries(selected, selected - 1);
	}

	/**
	 * Mirror of moveUp. With A,B,C and A (index 0) selected, removing index 1 gives A,C and
	 * reinserting B at 0 gives B,A,C. No selection or the last row is ignored.
	 */
	private void moveDown(ActionEvent e) {
		int selected = chartItemsList.getSelectedIndex();
		if (selected == -1 || selected >= chartItemsModel.size() - 1) {
			return;
		}
		NameToken item = (NameToken) chartItemsModel.remove(selected + 1);
		chartItemsModel.insertElementAt(item, selected);
		ChartController.getInstance().swapSeries(selected, selected + 1);
	}

	private void onSmoothChanged(ChangeEvent event) {
		JSlider source = (JSlider) event.getSource();
		// Only the released position is stored, so dragging does not push every intermediate step
		// to the controller.
		if (!source.getValueIsAdjusting()) {
			int value = source.getValue();
			ChartController.getInstance().setLineChartMovAvg(value * smoothScale);
		}
	}

}

/*
 * Drives the line chart settings dialog, opened from the toolbar, over stored Threads_connected
 * and Questions data. The test adds a series from the full list to the chart, moves entries up and
 * down, and removes one. It then sets the moving-average slider while checking the first series'
 * maximum. Dialog actions run on the event thread, and the shared dialog is hidden in a finally
 * block so a failed check does not leave it showing.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The chart settings dialog: add, remove and reorder series, and the moving average. */
public class ChartsSettingsDialogTest extends ChartsTestBase {

    /**
     * Clicks the first button whose text equals the label exactly; an AssertionError names the
     * label when no button has it.
     */
    private static void press(LineChartSettingsDialog d, String text) {
        for (JButton b : find(d.getContentPane(), JButton.class)) {
            if (b.getText().equals(text)) {
                b.doClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Maximum of the dataset's first series, which is Threads_connected once the reorders and
     * removal leave it first.
     */
    private static double connectedMax() {
        return SeriesStore.getDataset().getSeries(0).getMaxY();
    }

    @Test
    public void addRemoveReorderAndSmooth() throws Exception {
        // With SNAP = 5000 this stores 21 snapshots, t0 to t0 + 100000; all hold 1 except the one
        // at t0 + 50000, which holds 10 as a single spike.
        long t0 = aligned(120000);
        for (long t = t0; t <= t0 + 100000; t += SNAP) {
            storeValues(t, t == t0 + 50000 ? 10 : 1, "Threads_connected", "Questions");
        }
        showData();
        ToolbarModule.init();
        LineChartSettingsDialog d = LineChartSettingsDialog.getInstance();
        ChartToolBar[] bar = new ChartToolBar[1];
        onEdt(() -> bar[0] = new ChartToolBar());
        // Posted with invokeLater so this thread stays free to poll for the dialog: up to 100
        // waits of 50 ms, about 5 s.
        SwingUtilities.invokeLater(() -> button(bar[0], "dlg.Toolbar.linechartsettings").doClick());
        for (int i = 0; i < 100 && !d.isShowing(); i++) Thread.sleep(50);
        assertTrue(d.isShowing());
        try {
            onEdt(() -> {
                List<JList> lists = find(d.getContentPane(), JList.class);
                // The first list holds all variables and the second the chart's entries; the chart
                // starts with the three Threads preset series.
                JList all = lists.get(0), chart = lists.get(1);
                assertEquals(3, chart.getModel().getSize());

                all.setSelectedValue(new NameToken("Questions"), false);
                press(d, ">>");
                assertEquals(Arrays.asList("Threads_connected", "Threads_running", "Slow_queries_running", "Questions"),
                        entryNames());
                // Editing the series by hand leaves no preset selected.
                assertNull(ChartController.getInstance().getSelectedPreset());

                // Index 3 is Questions; moving it up puts it at index 2 and keeps it selected
                // there.
                chart.setSelectedIndex(3);
                press(d, Messages.getString("dlg.LineChartSettings.up"));
                assertEquals(Arrays.asList("Threads_connected", "Threads_running", "Questions", "Slow_queries_running"),
                        entryNames());
                assertEquals(2, chart.getSelectedIndex());
                chart.setSelectedIndex(0);
                press(d, Messages.getString("dlg.LineChartSettings.down"));
                assertEquals(Arrays.asList("Threads_running", "Threads_connected", "Questions", "Slow_queries_running"),
                        entryNames());
                // The chart dataset follows the entry order, so its first series is now
                // Threads_running.
                assertEquals("Threads_running", SeriesStore.getDataset().getSeries(0).getKey());

                chart.setSelectedIndex(0);
                // Removing index 0 drops Threads_running and leaves Threads_connected first again.
                press(d, "<<");
                assertEquals(Arrays.asList("Threads_connected", "Questions", "Slow_queries_running"), entryNames());

                JSlider slider = find(d.getContentPane(), JSlider.class).get(0);
                // At slider 0 the average is 0 and the spike keeps its 10. Slider 2 gives a
                // 10-point average: one 10 among nine 1s averages (10 + 9) / 10 = 1.9, below 5.
                slider.setValue(0);
                assertEquals(0, ChartController.getInstance().getLineChartMovAvg());
                assertEquals(10.0, connectedMax(), 0.001);
                slider.setValue(2);
                assertEquals(10, ChartController.getInstance().getLineChartMovAvg());
                assertTrue(connectedMax() < 5);
                slider.setValue(1);
                press(d, Messages.getString("dlg.LineChartSettings.close"));
            });
        } finally {
            // Hides the dialog even when a check failed, because getInstance hands out the same
            // dialog to later code.
            onEdt(() -> d.setVisible(false));
        }
        assertFalse(d.isShowing());
    }
}

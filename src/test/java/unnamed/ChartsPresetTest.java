/*
 * Tests the dashboard chart panel's presets on a JFreeChart chart. The threads test checks the
 * preset shown after ProjectManager.closeProject. The free-edition and paid-edition tests fill a
 * minute of project data, then click each preset's toggle button, and the averaging test checks
 * the filters on their own. fillProject stores snapshot values and activity rows through the base
 * helpers and calls showData. chooseAll then checks title, subtitle, selection and series for each
 * preset, and files each series under "presetKey/seriesKey" for max to read. The panel field must
 * be set on the event thread before chart() or chooseAll runs.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JToggleButton;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.Test;

/** The dashboard chart: the Threads preset on project open, and each preset from project data. */
public class ChartsPresetTest extends ChartsTestBase {
    /**
     * Panel under test; each chart test creates it on the event thread, and chart() reads it, so
     * it stays null until then.
     */
    private DashboardChartPanel panel;

    /**
     * Takes the first ZoomChartPanel found depth-first inside the panel and returns its
     * JFreeChart; with none, get(0) throws IndexOutOfBoundsException.
     */
    private JFreeChart chart() {
        return find(panel, ZoomChartPanel.class).get(0).getChart();
    }

    /** Fills a minute of data: every fixed preset's series, a user's threads and some activity. */
    private static void fillProject() throws Exception {
        // Gathers the variable names each listed preset reports for DateRange.EMPTY, so the stored
        // rows include an item for every one of those names.
        List<String> names = new ArrayList<>();
        for (String key : Arrays.asList("Com", "Threads", "Questions", "Cost", "HandlerRead", "HandlerWrite",
                "InnodbCache", "InnodbDisk", "Locks", "Master", "Net", "Slave", "QCache", "MyISAMCache", "Scans",
                "TempTables")) {
            for (NameToken t : PresetRegistry.INSTANCE.getPreset(key).getVariables(DateRange.EMPTY)) names.add(t.value);
        }
        names.add("User u1 threads running");
        names.add("User u1 threads connected");
        // One minute back, rounded down to SNAP; with SNAP = 5000 the loop runs from t0 to t0 +
        // 60000 inclusive, 12 steps plus one, so 13 snapshots each holding value 3.
        long t0 = aligned(60000);
        for (long t = t0; t <= t0 + 60000; t += SNAP) {
            storeValues(t, 3, names.toArray(new String[0]));
            storeActivity(t, "u1", "127.0.0.1", "Sending data", "jptest.t1");
        }
        showData();
    }

    /** Chooses every preset in the chooser and checks the chart against it; returns series by name. */
    private java.util.Map<String, TimeSeries> chooseAll() throws Exception {
        // Keys join preset key and series key with '/', for example Threads/Threads_connected; a
        // repeated pair overwrites the earlier entry.
        java.util.Map<String, TimeSeries> seen = new java.util.HashMap<>();
        List<JToggleButton> buttons = find(panel, JToggleButton.class);
        // The panel must hold exactly 22 toggle buttons; a preset whose name matches none of them
        // makes findFirst().get() throw NoSuchElementException.
        assertEquals(22, buttons.size());
        for (MonitorPreset p : PresetRegistry.INSTANCE.getPresets()) {
            // Click and checks run in one event-thread call, so the chart is read right after
            // doClick has switched it.
            onEdt(() -> {
                JToggleButton b = buttons.stream().filter(x -> x.getText().equals(p.getName())).findFirst().get();
                b.doClick();
                assertEquals(p.getName(), chart().getTitle().getText());
                assertEquals(p.getDescription(), ((TextTitle) chart().getSubtitle(0)).getText());
                // Only the clicked button may be selected, so the buttons must behave as one
                // exclusive group.
                for (JToggleButton o : buttons) assertEquals(o == b, o.isSelected());
                List<String> expected = new ArrayList<>();
                // Expected names come from the preset for the current window range, not the empty
                // range used when filling, and must match the stored entries in the same order.
                for (NameToken t : p.getVariables(RangeModel.INSTANCE.getWindowRange())) expected.add(t.value);
                assertEquals(p.getKey(), expected, entryNames());
                TimeSeriesCollection data = (TimeSeriesCollection) chart().getXYPlot().getDataset();
                assertEquals(expected.size(), data.getSeriesCount());
                // The value axis reaches down to zero, so zero-valued series are in view.
                assertTrue(p.getKey(), chart().getXYPlot().getRangeAxis().getLowerBound() <= 0);
                for (int i = 0; i < data.getSeriesCount(); i++) {
                    seen.put(p.getKey() + "/" + data.getSeries(i).getKey(), data.getSeries(i));
                }
            });
        }
        return seen;
    }

    /**
     * A missing or empty series counts as 0, so the zero checks pass whether a gated series is
     * absent or present without data, and getMaxY is never called on an empty series.
     */
    private static double max(TimeSeries s) {
        return s == null || s.isEmpty() ? 0 : s.getMaxY();
    }

    /**
     * The sink records every forwarded value, so the expected list 10, 4, 6, 2 fixes what each
     * filter passes on. Without the reset, a 2-point average would give (10 + 4) / 2 = 7 instead
     * of 4. The PeriodAverager yields 6 and 2 once each, so the second reset in a row adds no
     * value.
     */
    @Test
    public void averagingFiltersStartAfreshAfterReset() {
        List<Double> out = new ArrayList<>();
        // Sink whose reset and attach do nothing, so only update calls show in the output list.
        Handler sink = new Handler() {
            public void update(long clock, double value) { out.add(value); }
            public void reset() { }
            public void attach(Handler h) { }
        };
        Handler avg = new MovingAverageFilter(2);
        avg.attach(sink);
        avg.update(0, 10);
        avg.reset();
        avg.update(1, 4);
        Handler period = new PeriodAverager(new DateRange(new java.util.Date(0), new java.util.Date(100)), 10);
        period.attach(sink);
        period.update(1, 6);
        period.reset();
        period.reset();
        period.update(2, 2);
        period.reset();
        assertEquals(Arrays.asList(10.0, 4.0, 6.0, 2.0), out);
    }

    /**
     * A fresh panel after closeProject must show the Threads preset, its description and its three
     * series in this order.
     */
    @Test
    public void threadsPresetShownWhenProjectOpens() throws Exception {
        onEdt(() -> panel = new DashboardChartPanel());
        onEdt(() -> ProjectManager.closeProject());
        MonitorPreset threads = PresetRegistry.INSTANCE.getPreset("Threads");
        onEdt(() -> {
            assertEquals(threads.getName(), chart().getTitle().getText());
            assertEquals(threads.getDescription(), ((TextTitle) chart().getSubtitle(0)).getText());
            assertEquals(Arrays.asList("Threads_connected", "Threads_running", "Slow_queries_running"), entryNames());
            assertEquals(3, chart().getXYPlot().getDataset().getSeriesCount());
        });
    }

    /**
     * With the base's 'F' edition the plain items reach their series at the stored 3, while the
     * user, state, IP and table series stay at 0 and no Cons series exists at all.
     */
    @Test
    public void everyPresetFromProjectDataFreeEditionGated() throws Exception {
        onEdt(() -> panel = new DashboardChartPanel());
        fillProject();
        java.util.Map<String, TimeSeries> seen = chooseAll();
        // 3 is the value fillProject stores in each of the 13 snapshots, so the series maximum
        // equals it.
        assertEquals(3.0, max(seen.get("Threads/Threads_connected")), 0.001);
        assertEquals(3.0, max(seen.get("Com/Com_select")), 0.001);
        assertEquals(3.0, max(seen.get("Slave/Slave IO thread load")), 0.001);
        // Free edition: state, host and user series stay empty, tables and schemas too.
        assertEquals(0.0, max(seen.get("Users/User u1 threads running")), 0.0);
        assertEquals(0.0, max(seen.get("States/State Sending data")), 0.0);
        assertEquals(0.0, max(seen.get("Ips/IP 127.0.0.1")), 0.0);
        assertEquals(0.0, max(seen.get("Tables/Table jptest.t1")), 0.0);
        assertFalse(seen.keySet().stream().anyMatch(k -> k.startsWith("Cons/")));
    }

    @Test
    public void paidEditionFillsTheGatedSeries() throws Exception {
        License.cached = edition('P');
        onEdt(() -> panel = new DashboardChartPanel());
        fillProject();
        java.util.Map<String, TimeSeries> seen = chooseAll();
        assertEquals(3.0, max(seen.get("Users/User u1 threads running")), 0.001);
        assertEquals(3.0, max(seen.get("Cons/User u1 threads connected")), 0.001);
        assertTrue(max(seen.get("States/State Sending data")) > 0);
        assertTrue(max(seen.get("Ips/IP 127.0.0.1")) > 0);
        // 2 is the value of each open-table row written by storeActivity, and jptest.t1 is
        // expected to give the Schemas series for jptest the same 2.0.
        assertEquals(2.0, max(seen.get("Tables/Table jptest.t1")), 0.001);
        assertEquals(2.0, max(seen.get("Schemas/Schema jptest")), 0.001);
    }
}

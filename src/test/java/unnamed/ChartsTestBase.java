/*
 * Gives the chart tests a shared set-up. The class opens the test project once if no data source
 * exists yet. Each test then starts with license edition 'F', no providers, a stopped DataStorer
 * and a closed project. Helpers store snapshot values and activity rows through DataStorer at
 * SNAP-aligned times, and showData sets the RangeModel data range from the stored time range and
 * shows it all. The Swing helpers run work on the event thread and search component trees.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Shared set-up of the chart tests: a project database of its own, a blank project before each
 * test (opened as the program opens one), and project data stored through DataStorer.
 */
abstract class ChartsTestBase {
    /**
     * Snapshot spacing in milliseconds; stored times are multiples of it and it is passed along
     * with each stored row.
     */
    static final long SNAP = 5000;

    @BeforeClass
    public static void openWorkspace() throws Exception {
        License.cached = edition('F');
        // A data source left by an earlier test class is reused, so the project is opened at most
        // once per run.
        if (Database.getDataSource() == null) {
            TestProject.open();
        }
    }

    @Before
    public void blankProject() throws Exception {
        License.cached = edition('F');
        ProviderRegistry.clearProviders();
        // Providers are cleared and the storer stopped before the project is closed on the event
        // thread.
        DataStorer.instance.onStop();
        onEdt(() -> ProjectManager.closeProject());
    }

    static License edition(char edition) {
        return new License(1, "test", edition, 0, "test", "", 1, new ArrayList());
    }

    interface EdtCall {
        void run() throws Exception;
    }

    /**
     * Adapts a void call that may throw checked exceptions to TestProject.onEdt's value-returning
     * form; the null result is only there to fit that form.
     */
    static void onEdt(EdtCall r) throws Exception {
        TestProject.onEdt(() -> {
            r.run();
            return null;
        });
    }

    /**
     * Depth-first search of the whole tree, parent before children; a match that is itself a
     * container is still searched, so nested matches are returned too.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> res = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) res.add(type.cast(child));
            if (child instanceof Container) res.addAll(find((Container) child, type));
        }
        return res;
    }

    /**
     * Matches on the tooltip text that Messages gives for the key, not on the button label.
     */
    static AbstractButton button(Container c, String tooltipKey) {
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (Messages.getString(tooltipKey).equals(b.getToolTipText())) return b;
        }
        throw new AssertionError("no button " + tooltipKey);
    }

    static List<String> entryNames() {
        List<String> names = new ArrayList<>();
        // Each entry is cast to NameToken, so any other entry type throws ClassCastException.
        for (Object t : SeriesStore.getEntries()) names.add(((NameToken) t).value);
        return names;
    }

    /** A snapshot-aligned time some minutes back. */
    static long aligned(long millisAgo) {
        long t = System.currentTimeMillis() - millisAgo;
        // Rounds down to a multiple of SNAP: a time of 1234567 ms gives 1234567 - 4567 = 1230000.
        return t - t % SNAP;
    }

    /** Stores one snapshot of item values the way the recorder hands them to DataStorer. */
    static void storeValues(long time, double value, String... names) {
        List<MetricValue> values = new ArrayList<>();
        for (String n : names) values.add(new MetricValue(n, value));
        DataStorer.instance.storeItemValues(new ItemValuePairData(values, new ArrayList(), new Date(time), SNAP));
    }

    /** Stores one process-list row and one open-table row at the given time. */
    static void storeActivity(long time, String user, String host, String state, String table) {
        DataStorer.instance.sampleModulus = 1000;
        DataStorer.instance.storeProcessList(new ArrayList(Arrays.asList(new ProcessListItem(
                "Query", new Date(time), host, 40000, "SELECT * FROM t1", "jptest", state, 7, 0, user))));
        DataStorer.instance.storeOpenTables(new OpenTableSnapshotData(
                new ArrayList(Arrays.asList(new MetricValue(table, 2))), new Date(time), SNAP));
    }

    static void showData() throws Exception {
        onEdt(() -> {
            RangeModel.INSTANCE.setDataRange(TopUsageQueries.getTimeRange());
            ChartController.showAll();
        });
    }

    /**
     * For queries that return a single number, such as a COUNT; a null result throws
     * NullPointerException at the cast.
     */
    static int count(String sql) {
        return ((Number) Database.createRunner().queryForObject(sql)).intValue();
    }
}

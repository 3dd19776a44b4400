/*
 * Checks that the live threads panel lists the process list of the running recording. The test
 * loads the connection on the event thread with short sample and snapshot intervals. It then runs
 * a four-second SLEEP query from a second thread and polls the recorder's current monitor until
 * its snapshot holds that query. Last, it builds the panel and reads the matching row. Teardown
 * stops the recorder, then waits for the recording state to reach IDLE before windows are
 * disposed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Live threads: the running recording's newest process list, durations in milliseconds. */
public class ListsLiveThreadsTest {

    /**
     * The four-second sleep keeps the query running across several 500 ms snapshots; the same text
     * keys both the snapshot items and the panel's column 4.
     */
    private static final String SQL = "SELECT SLEEP(4) FROM orders LIMIT 1";

    @After
    public void stop() throws Exception {
        ListsFixture.onEdt(() -> LogRecorder.instance.stop());
        // Waits at most 15 s in 50 ms steps; on timeout the loop just ends without failing.
        long end = System.currentTimeMillis() + 15000;
        while (RecordingState.getState() != RecordingPhase.IDLE && System.currentTimeMillis() < end) Thread.sleep(50);
        ListsFixture.disposeWindows();
    }

    /**
     * True only when the monitor's latest snapshot lists this test's query with a time of at least
     * 1.
     */
    private static boolean sleeping(StatusMonitor monitor) {
        for (ProcessListItem item : (List<ProcessListItem>) monitor.snapshotProcesses.get()) {
            if (SQL.equals(item.info) && item.time >= 1) return true;
        }
        return false;
    }

    @Test
    public void liveThreadsListTheRecordingsProcessList() throws Exception {
        ListsFixture.project('P');
        ListsFixture.server();
        ProjectProperties.setSampleIntervalMillis(100);
        ProjectProperties.setSnapshotIntervalMillis(500);
        ListsFixture.onEdt(() -> new ConnectionLoader().loadBookmark(new ConnectionChangedEvent()));

        // The query blocks, so it runs on its own thread; an exception thrown here ends only that
        // thread, and the test then fails at the assert below when the query never appears.
        Thread client = new Thread(() -> {
            try (Connection c = DriverManager.getConnection("jdbc:mysql://" + TestHosts.DB_HOST + ":" + TestHosts.DB_PORT + "/" + TestHosts.DB_SCHEMA,
                    TestHosts.DB_WRITER_USER, TestHosts.DB_PASSWORD); Statement st = c.createStatement()) {
                st.executeQuery(SQL).close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        client.start();
        long end = System.currentTimeMillis() + 15000;
        StatusMonitor monitor = null;
        // Polls every 100 ms for up to 15 s; the monitor is read again on each pass because it can
        // still be null.
        while (System.currentTimeMillis() < end && (monitor == null || !sleeping(monitor))) {
            Thread.sleep(100);
            monitor = (StatusMonitor) LogRecorder.instance.currentMonitor.get();
        }
        assertTrue("the recording sees the sleeping query", monitor != null && sleeping(monitor));

        LiveThreadsPanel[] panel = new LiveThreadsPanel[1];
        ListsFixture.onEdt(() -> panel[0] = new LiveThreadsPanel());
        // Setting the window range to its own value makes the freshly built panel read the
        // recording; the empty task that follows is run only for its place in the event-thread
        // order.
        ListsFixture.onEdt(() -> RangeModel.INSTANCE.setWindowRange(RangeModel.INSTANCE.getWindowRange()));
        ListsFixture.onEdt(() -> { });
        ResultModelBase model = panel[0].model;
        int row = -1;
        // The last row whose column 4 holds the query wins; columns 1, 3 and 9 are then checked as
        // user, schema and duration.
        for (int r = 0; r < model.getRowCount(); r++) if (SQL.equals(model.getValueAt(r, 4))) row = r;
        assertTrue(row >= 0);
        assertEquals(TestHosts.DB_WRITER_USER, model.getValueAt(row, 1));
        assertEquals(TestHosts.DB_SCHEMA, model.getValueAt(row, 3));
        long duration = (Long) model.getValueAt(row, 9);
        // A multiple of 1000 means whole seconds shown as milliseconds, e.g. 2000 for a two-second
        // time.
        assertTrue(String.valueOf(duration), duration >= 1000 && duration % 1000 == 0);
        // Waits up to 10 s for the sleep to end so the client connection closes.
        client.join(10000);
    }
}

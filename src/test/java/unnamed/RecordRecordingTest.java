/*
 * Starts recordings against the database server on TestHosts by publishing ConnectionChangedEvent,
 * stops them with StopAction on the Swing event thread, and then counts rows in the project
 * database. setUpProjectAndModules opens a project, saves the rec-test bookmark and sets short
 * intervals before each test, but wires the connection and recorder modules once per JVM. The
 * other record tests reuse it, together with waitFor, findButton and stopRecording. Further tests
 * check that a refused connection ends in a dialog and in IDLE, and that stop still reaches IDLE
 * after either recorder thread fails or while a recording is still starting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.annotation.EventSubscriber;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Start and stop of a recording against the MariaDB on loopback, through the events the toolbar
 * and menus publish, and what lands in the project database.
 */
public class RecordRecordingTest {
    static final String BOOKMARK = "rec-test";
    /**
     * SLEEP(3) over at most one row keeps the statement running about three seconds, above the
     * 1000 ms slow threshold, while it holds mysql.global_priv open.
     */
    static final String SLOW_SQL = "SELECT SLEEP(3) FROM mysql.global_priv LIMIT 1";

    /** Held strongly: the bus keeps its subscribers weakly. */
    static RunStateCounter runStates = new RunStateCounter();

    public static class RunStateCounter {
        final AtomicInteger count = new AtomicInteger();

        @EventSubscriber
        public void onRunState(RunStateEvent event) {
            count.incrementAndGet();
        }
    }

    @Before
    public void openProject() throws Exception {
        // RecordCommandLineTest passes its own licence to the same setup instead of this F
        // licence.
        setUpProjectAndModules(new License(1, "test", 'F', 1893456000, "test", "", 1, null));
    }

    /** A project with a bookmark of the test server, wired as Main wires it (once per JVM). */
    static synchronized void setUpProjectAndModules(License license) throws Exception {
        // The project, licence and bookmark are set up on every call; the modules and the
        // run-state subscriber are set up only on the first call.
        TestProject.open();
        License.cached = license;
        saveBookmark(BOOKMARK, TestHosts.DB_PORT);
        if (!wired) {
            wired = true;
            Messages.setLocale(Locale.US);
            // init and start run on the event thread, and the setup waits for them before
            // registering runStates.
            TestProject.onEdt(() -> {
                ConnectionModule.init();
                RecorderModule.getInstance().start();
                return null;
            });
            SubscriberRegistrar.register(runStates);
        }
        ProjectProperties.setConnectionName(BOOKMARK);
        // 100 ms polling with a 500 ms snapshot makes five polls per snapshot, and the 1000 ms
        // threshold lies below the three seconds SLOW_SQL sleeps.
        ProjectProperties.setSampleIntervalMillis(100);
        ProjectProperties.setSnapshotIntervalMillis(500);
        ProjectProperties.setSlowQueryThresholdMillis(1000);
    }

    /**
     * Read and set only inside the synchronized setUpProjectAndModules, so two callers cannot both
     * wire the modules.
     */
    private static boolean wired;

    /**
     * The connect-error test calls this again with BOOKMARK to store the same name with a closed
     * port.
     */
    static void saveBookmark(String name, int port) {
        ConnectionBookmark b = new ConnectionBookmark();
        b.name = name;
        b.host = TestHosts.DB_HOST;
        b.port = port;
        b.username = TestHosts.DB_USER;
        // The password is stored as AesCipher's hex output, and SSL is switched off.
        b.passwordEncrypted = new AesCipher().encryptToHex(TestHosts.DB_PASSWORD);
        b.useSsl = ConnectionBookmark.SSL_NO;
        b.save();
    }

    @After
    public void stopRecording() throws Exception {
        // Only a recording that is not IDLE is stopped. The wait's result is ignored, so a
        // recording that fails to stop within 15 s is not reported here.
        if (RecordingState.getState() != RecordingPhase.IDLE) {
            publishOnEdt(new StopAction());
            waitFor(() -> RecordingState.getState() == RecordingPhase.IDLE, 15000);
        }
    }

    static void publishOnEdt(Object event) throws Exception {
        // onEdt waits for the publish to return, so state that subscribers change synchronously is
        // visible as soon as this method returns.
        TestProject.onEdt(() -> {
            SubscriberRegistrar.publish(event);
            return null;
        });
    }

    /**
     * Polls every 50 ms and tests the condition before the deadline, so the condition is evaluated
     * at least once even when millis is 0. On timeout it returns false instead of throwing.
     */
    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(50);
        }
        return true;
    }

    static int count(String sql, Object... args) {
        return Database.createRunner().queryForInt(sql, args);
    }

    @Test
    public void recordingStoresWhatTheServerReportsAndStopEndsBothThreads() throws Exception {
        // The counter is static and shared across tests, so a baseline is taken first.
        int runStatesBefore = runStates.count.get();
        publishOnEdt(new ConnectionChangedEvent());
        assertTrue("RECORDING reached", waitFor(() -> RecordingState.getState() == RecordingPhase.RECORDING, 15000));

        // The client runs the slow statement on its own connection and keeps that connection open
        // and idle for another 1.5 s, which gives the recorder a sleeping connection to skip.
        Thread client = new Thread(() -> {
            try (Connection c = DriverManager.getConnection("jdbc:mysql://" + TestHosts.DB_HOST + ":" + TestHosts.DB_PORT + "/jptest",
                    TestHosts.DB_USER, TestHosts.DB_PASSWORD); Statement st = c.createStatement()) {
                st.executeQuery(SLOW_SQL).close();
                Thread.sleep(1500);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        client.start();
        // The join is bounded at 10 s. An exception in the client ends only its own thread, so the
        // slow_query wait below is what fails the test.
        client.join(10000);
        assertTrue("slow query stored", waitFor(() -> count("SELECT COUNT(*) FROM slow_query") > 0, 5000));
        assertTrue("elapsed seconds shown", RecordingState.getElapsedSeconds() > 0);
        assertTrue("phases published", runStates.count.get() > runStatesBefore);

        publishOnEdt(new StopAction());
        assertTrue("back to IDLE", waitFor(() -> RecordingState.getState() == RecordingPhase.IDLE, 15000));
        // Both recorder threads must end after StopAction; each join waits at most 5 s before
        // isAlive is checked.
        LogRecorder.instance.loggerThread.join(5000);
        LogRecorder.instance.flushThread.join(5000);
        assertFalse(LogRecorder.instance.loggerThread.isAlive());
        assertFalse(LogRecorder.instance.flushThread.isAlive());

        // the slow statement: one shape, its names, its example and its slow entry
        String shape = "SELECT SLEEP(?) FROM mysql.global_priv LIMIT ?";
        // The shape is SLOW_SQL with its literals 3 and 1 each replaced by ?, and it must be
        // stored exactly once.
        assertEquals(1, count("SELECT COUNT(*) FROM query WHERE query_string = ?", shape));
        // Joins every name table to the log rows to check the user, host localhost, schema jptest,
        // command Query, state User sleep and a nonzero client port.
        assertTrue(count("SELECT COUNT(*) FROM log_item li JOIN query q ON q.query_id = li.query_id"
                + " JOIN user u ON u.user_id = li.user_id JOIN host h ON h.host_id = li.host_id"
                + " JOIN schema_ s ON s.schema_id = li.schema_id JOIN command c ON c.command_id = li.command_id"
                + " JOIN state st ON st.state_id = li.state_id"
                + " WHERE q.query_string = ? AND u.name = ? AND h.name = 'localhost' AND s.name = 'jptest'"
                + " AND c.name = 'Query' AND st.name = 'User sleep' AND li.port > 0", shape, TestHosts.DB_USER) > 0);
        // Exactly one slow entry, tied to the example holding the literal SQL; the 2000 ms floor
        // leaves room below the three-second sleep.
        assertEquals(1, count("SELECT COUNT(*) FROM slow_query sq JOIN query_example qe ON qe.query_example_id = sq.query_example_id"
                + " JOIN query q ON q.query_id = qe.query_id WHERE q.query_string = ? AND qe.query_text = ? AND sq.millis >= 2000",
                shape, SLOW_SQL));
        // sleeping connections are not logged
        assertEquals(0, count("SELECT COUNT(*) FROM log_item li JOIN command c ON c.command_id = li.command_id WHERE c.name = 'Sleep'"));
        // the table the statement held open, and per-snapshot values incl. the connected user
        assertTrue(count("SELECT COUNT(*) FROM open_table_snapshot o JOIN table_ t ON t.table_id = o.table_id"
                + " JOIN schema_ s ON s.schema_id = t.schema_id WHERE t.name = 'global_priv' AND s.name = 'mysql'") > 0);
        // The per-user item takes its name from TestHosts.DB_USER, the user the client connected
        // with.
        assertTrue(count("SELECT COUNT(*) FROM custom_item_value v JOIN custom_item i ON i.custom_item_id = v.custom_item_id"
                + " WHERE i.name = ?", "User " + TestHosts.DB_USER + " threads connected") > 0);
        assertTrue(count("SELECT COUNT(*) FROM custom_item_value v JOIN custom_item i ON i.custom_item_id = v.custom_item_id"
                + " WHERE i.name = 'Questions'") > 0);
    }

    @Test
    public void serverDownShowsConnectErrorWithViewSettingsAndReturnsToIdle() throws Exception {
        int freePort;
        // Port 0 lets the system pick a free port. Closing the probe leaves nothing listening
        // there, so the bookmark's connect attempt fails.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            freePort = probe.getLocalPort();
        }
        saveBookmark(BOOKMARK, freePort);
        RequestCatcher requests = new RequestCatcher();
        // Counts the ConnectionRequest events that the View settings button is expected to
        // publish.
        SubscriberRegistrar.register(requests);

        publishOnEdt(new ConnectionChangedEvent());
        JDialog dialog = waitForDialog(Messages.getString("dlg.connecterror.title"));
        assertTrue("connect-error dialog shown", dialog != null);
        // The failed connect must leave the recorder in IDLE while the error dialog is up.
        assertEquals(RecordingPhase.IDLE, RecordingState.getState());
        JButton viewSettings = findButton(dialog, Messages.getString("dlg.connecterror.viewsettings"));
        // invokeLater is used instead of onEdt because the click can open a modal dialog, and
        // waiting for the click to return would block this thread until that dialog closed.
        SwingUtilities.invokeLater(viewSettings::doClick);
        // the settings dialog the request opens is modal: close it once it shows
        waitFor(() -> requests.count.get() > 0 || ConnectionSettingsDialog.getInstance().isVisible(), 5000);
        // Hiding the settings dialog ends its modal loop, so the click can finish and the request
        // count can be checked.
        SwingUtilities.invokeLater(() -> ConnectionSettingsDialog.getInstance().setVisible(false));
        assertTrue("view settings requests the connection dialog", waitFor(() -> requests.count.get() > 0, 5000));
        // The connect-error dialog must have closed on the click.
        assertFalse(dialog.isVisible());
    }

    public static class RequestCatcher {
        final AtomicInteger count = new AtomicInteger();

        @EventSubscriber
        public void onRequest(ConnectionRequest event) {
            count.incrementAndGet();
        }
    }

    static JDialog waitForDialog(String title) throws InterruptedException {
        // Gives up after 15 s and returns null, which callers catch with assertTrue or
        // assertNotNull.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    return (JDialog) w;
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Searches depth-first and returns the first match; JButton is itself a Container, so buttons
     * that do not match are searched into as well.
     */
    static JButton findButton(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JButton && text.equals(((JButton) c).getText()))
                return (JButton) c;
            if (c instanceof Container) {
                JButton b = findButton((Container) c, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    @Test
    public void stopEndsAfterTheMonitorThreadFails() throws Exception {
        // a snapshot interval that is no multiple of the poll interval makes the monitor throw
        ProjectProperties.setSnapshotIntervalMillis(250);
        // 250 over 100 is 2.5 polls per snapshot, unlike the default 500 over 100, which is 5.
        ProjectProperties.setSampleIntervalMillis(100);
        publishOnEdt(new ConnectionChangedEvent());
        assertTrue(waitFor(() -> RecordingState.getState() == RecordingPhase.RECORDING, 15000));
        // The monitor thread is expected to end on its own after it throws; the join allows it 5
        // s.
        LogRecorder.instance.loggerThread.join(5000);
        assertFalse("monitor thread ended", LogRecorder.instance.loggerThread.isAlive());

        // Stop must still reach IDLE with the monitor gone, and it must end the storer thread too.
        publishOnEdt(new StopAction());
        assertTrue("back to IDLE", waitFor(() -> RecordingState.getState() == RecordingPhase.IDLE, 15000));
        assertFalse(LogRecorder.instance.flushThread.isAlive());
    }

    @Test
    public void stopEndsAfterTheStorerThreadFails() throws Exception {
        publishOnEdt(new ConnectionChangedEvent());
        assertTrue(waitFor(() -> RecordingState.getState() == RecordingPhase.RECORDING, 15000));
        // the monitor's initialisation resets the queue, so the bad key goes in once it runs
        assertTrue(waitFor(() -> ((StatusMonitor) LogRecorder.instance.currentMonitor.get()).state == ConnectionState.RUNNING, 15000));
        // an open-table key the storer cannot split makes it throw
        DataQueue.instance.addTable(new OpenTableSnapshotData(Collections.singletonList(new MetricValue("no-schema", 1.0)), new Date(), 500));
        // After the storer thread has ended, stop must still complete and end the monitor thread.
        LogRecorder.instance.flushThread.join(5000);
        assertFalse("storer thread ended", LogRecorder.instance.flushThread.isAlive());

        publishOnEdt(new StopAction());
        assertTrue("back to IDLE", waitFor(() -> RecordingState.getState() == RecordingPhase.IDLE, 15000));
        assertFalse(LogRecorder.instance.loggerThread.isAlive());
    }

    @Test
    public void stopDuringStartingIsNotDropped() throws Exception {
        publishOnEdt(new ConnectionChangedEvent());
        // No wait is needed because publishOnEdt returns once the event is handled, and the
        // recorder must be in STARTING at that point.
        assertEquals(RecordingPhase.STARTING, RecordingState.getState());
        // The stop arrives while the recording is starting and must still bring the recording to
        // IDLE.
        publishOnEdt(new StopAction());
        assertTrue("back to IDLE", waitFor(() -> RecordingState.getState() == RecordingPhase.IDLE, 15000));
        LogRecorder.instance.loggerThread.join(5000);
        assertFalse(LogRecorder.instance.loggerThread.isAlive());
    }
}

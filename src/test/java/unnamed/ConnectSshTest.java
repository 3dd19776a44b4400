/*
 * Checks the connection test through an SSH tunnel: password, key, passphrase-protected key and
 * keyboard-interactive logins, plus failures from a wrong SSH password or a closed database port.
 * It also covers the known-hosts prompts for new and changed host keys, answered or closed. Other
 * tests call TunnelSocket, SshConnection and the timeout worker directly. Most tests first call
 * trustSshServer; the host-key tests skip it and handle the prompts through pressTest, awaitPane
 * and answer, then read the known-hosts file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Test connection through the SSH tunnel. */
public class ConnectSshTest extends ConnectTestBase {

    private String ok() {
        return Messages.getString("dlg.connok.title");
    }

    @Test
    public void passwordLogin() throws Exception {
        trustSshServer();
        // with DEBUG logging the factory also logs the connection details
        org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(SshSocketFactory.class);
        org.apache.log4j.Level level = log.getLevel();
        log.setLevel(org.apache.log4j.Level.DEBUG);
        try {
            String t = testResult(sshPassword(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD), TestHosts.SSH_PORT, TestHosts.SSH_PASSWORD));
            assertTrue(t, t.startsWith(ok()));
        } finally {
            log.setLevel(level);
        }
    }

    @Test
    public void closedDbPortBehindTunnelReportsTunnelFailure() throws Exception {
        trustSshServer();
        int port;
        // A freshly closed ephemeral port reached through the tunnel, so the report must name the
        // database host with that port.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        var b = sshPassword(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD), TestHosts.SSH_PORT, TestHosts.SSH_PASSWORD);
        b.port = port;
        String t = testResult(b);
        assertTrue(t, t.contains(flat(Messages.format("err.sshtunnelfailed", TestHosts.DB_HOST, port))));
    }

    @Test
    public void keyLogin() throws Exception {
        trustSshServer();
        // null passphrase for the key that has none.
        String t = testResult(sshKey(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD), TestHosts.SSH_KEY, null));
        assertTrue(t, t.startsWith(ok()));
    }

    @Test
    public void keyWithPassphraseLogin() throws Exception {
        trustSshServer();
        String t = testResult(sshKey(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD), TestHosts.SSH_KEY_WITH_PASSPHRASE, TestHosts.SSH_KEY_PASSPHRASE));
        assertTrue(t, t.startsWith(ok()));
    }

    @Test
    public void keyboardInteractiveLogin() throws Exception {
        trustSshServer();
        // Differs from passwordLogin only in the SSH port used.
        String t = testResult(sshPassword(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD), TestHosts.SSH_KBD_PORT, TestHosts.SSH_PASSWORD));
        assertTrue(t, t.startsWith(ok()));
    }

    @Test
    public void wrongSshPasswordIsReported() throws Exception {
        trustSshServer();
        String t = testResult(sshPassword(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD), TestHosts.SSH_PORT, "wrong"));
        assertTrue(t, t.contains(flat(Messages.getString("err.sshinvalidusernamepass"))));
    }

    @Test
    public void unknownHostKeyPromptsAndSaveWritesKnownHosts() throws Exception {
        var b = sshPassword(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD), TestHosts.SSH_PORT, TestHosts.SSH_PASSWORD);
        // pressTest is followed by awaitPane, so the prompt is answered from this thread while the
        // test waits on it.
        pressTest(b);
        JOptionPane prompt = awaitPane();
        assertTrue(text(prompt), text(prompt).startsWith(Messages.getString("dlg.knownhostsnew.title")));
        answer(prompt, 0); // yes, save
        JOptionPane saved = awaitPane();
        assertTrue(text(saved), text(saved).startsWith(Messages.getString("dlg.knownhostsadded.title")));
        answer(saved, -1);
        // Splits the server's public key file into type and key text and expects the known-hosts
        // file to hold exactly host, type and key on one line.
        String[] pub = new String(Files.readAllBytes(new java.io.File(TestHosts.SSH_HOST_KEY_PUB).toPath())).trim().split(" ");
        assertEquals(TestHosts.SSH_HOST + " " + pub[0] + " " + pub[1], new String(Files.readAllBytes(knownHosts().toPath())).trim());
        // pressing Test again connects with the saved key
        String t = testResult(b);
        assertTrue(t, t.startsWith(ok()));
    }

    @Test
    public void changedHostKeyPromptsAndYesReplacesIt() throws Exception {
        // Stores the client key's public half as the host's key, so the server's real key no
        // longer matches.
        String[] other = new String(Files.readAllBytes(new java.io.File(TestHosts.SSH_KEY + ".pub").toPath())).trim().split(" ");
        Files.write(knownHosts().toPath(), (TestHosts.SSH_HOST + " " + other[0] + " " + other[1] + "\n").getBytes());
        var b = sshPassword(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD), TestHosts.SSH_PORT, TestHosts.SSH_PASSWORD);
        pressTest(b);
        JOptionPane prompt = awaitPane();
        assertTrue(text(prompt), text(prompt).startsWith(Messages.getString("dlg.knownhostschanged.title")));
        answer(prompt, 0); // yes, replace
        JOptionPane replaced = awaitPane();
        assertTrue(text(replaced), text(replaced).startsWith(Messages.getString("dlg.knownhostsreplaced.title")));
        answer(replaced, -1);
        String stored = new String(Files.readAllBytes(knownHosts().toPath()));
        // After the replace, the planted key text is gone from the file.
        assertTrue(stored, !stored.contains(other[1]));
        String t = testResult(b);
        assertTrue(t, t.startsWith(ok()));
    }

    /** Presses Test and closes the host-key prompt with the window's close button. */
    private void closePrompt(ConnectionBookmark b, String title) throws Exception {
        pressTest(b);
        JOptionPane prompt = awaitPane();
        assertTrue(text(prompt), text(prompt).startsWith(Messages.getString(title)));
        // Sends WINDOW_CLOSING to the pane's window, as its close button would, instead of
        // choosing an option; the empty invokeAndWait then lets the event thread finish handling
        // it.
        SwingUtilities.invokeAndWait(() -> {
            java.awt.Window w = SwingUtilities.getWindowAncestor(prompt);
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        });
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void closingHostKeyPromptsCancelsThem() throws Exception {
        // Captures any exception that reaches the default handler, so closing a prompt must not
        // throw one; the old handler is restored in finally.
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.set(e));
        try {
            var b = sshPassword(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD), TestHosts.SSH_PORT, TestHosts.SSH_PASSWORD);
            closePrompt(b, "dlg.knownhostsnew.title");
            assertNull(uncaught.get());
            // Closing the new-key prompt saves nothing, so the file stays empty.
            assertEquals(0, knownHosts().length());
            String[] other = new String(Files.readAllBytes(new java.io.File(TestHosts.SSH_KEY + ".pub").toPath())).trim().split(" ");
            String stored = TestHosts.SSH_HOST + " " + other[0] + " " + other[1] + "\n";
            Files.write(knownHosts().toPath(), stored.getBytes());
            closePrompt(b, "dlg.knownhostschanged.title");
            assertNull(uncaught.get());
            // Closing the changed-key prompt leaves the stored line exactly as written.
            assertEquals(stored, new String(Files.readAllBytes(knownHosts().toPath())));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void tunnelSocketClosesWithoutConnect() throws Exception {
        // The SshConnection is never connected, so close must work without a tunnel ever having
        // been opened.
        TunnelSocket socket = new TunnelSocket(new SshConnection(TestHosts.SSH_HOST, TestHosts.SSH_PORT));
        socket.close();
        assertTrue(socket.isClosed());
    }

    @Test
    public void failedTunnelConnectClosesTheSession() throws Exception {
        int port;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        SshConnection conn = new SshConnection(TestHosts.SSH_HOST, TestHosts.SSH_PORT);
        conn.connect();
        // Connects and authenticates first so the failed tunnel has a live session to close.
        assertTrue(conn.authenticateWithPassword(TestHosts.SSH_USER, TestHosts.SSH_PASSWORD));
        TunnelSocket socket = new TunnelSocket(conn);
        try {
            socket.connect(new java.net.InetSocketAddress(TestHosts.DB_HOST, port), 5000);
            org.junit.Assert.fail("connected to a closed port");
        } catch (java.io.IOException expected) {
        }
        assertTrue(socket.isClosed());
        // openSession throwing IllegalStateException shows the failed connect also closed the SSH
        // connection.
        try {
            conn.openSession();
            org.junit.Assert.fail("the SSH session is still open");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void failingTimeoutTaskIsLogged() throws Exception {
        List<String> logged = new ArrayList<>();
        // Collects java.util.logging records from the TimeoutScheduler logger; the SSH library's
        // logger switch is turned on for the run, and both changes are undone in finally.
        java.util.logging.Logger jul = java.util.logging.Logger.getLogger(TimeoutScheduler.class.getName());
        java.util.logging.Handler handler = new java.util.logging.Handler() {
            @Override public void publish(java.util.logging.LogRecord r) { logged.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        jul.addHandler(handler);
        ch.ethz.ssh2.log.Logger.enabled = true;
        try {
            // A queued Timeout whose task throws, with byte argument 0 matching the worker's; the
            // worker thread is joined for up to 10 s.
            TimeoutScheduler.queue.add(new Timeout(0, () -> { throw new IllegalStateException("task failed"); }, (byte) 0));
            TimeoutWorker worker = new TimeoutWorker((byte) 0);
            worker.start();
            worker.join(10000);
        } finally {
            ch.ethz.ssh2.log.Logger.enabled = false;
            jul.removeHandler(handler);
        }
        // Exactly one record, carrying the task's exception message.
        assertEquals(logged.toString(), 1, logged.size());
        assertTrue(logged.get(0), logged.get(0).contains("task failed"));
    }
}

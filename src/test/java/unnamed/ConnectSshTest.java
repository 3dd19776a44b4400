package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.swing.JOptionPane;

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
        pressTest(b);
        JOptionPane prompt = awaitPane();
        assertTrue(text(prompt), text(prompt).startsWith(Messages.getString("dlg.knownhostsnew.title")));
        answer(prompt, 0); // yes, save
        JOptionPane saved = awaitPane();
        assertTrue(text(saved), text(saved).startsWith(Messages.getString("dlg.knownhostsadded.title")));
        answer(saved, -1);
        String[] pub = new String(Files.readAllBytes(new java.io.File(TestHosts.SSH_HOST_KEY_PUB).toPath())).trim().split(" ");
        assertEquals(TestHosts.SSH_HOST + " " + pub[0] + " " + pub[1], new String(Files.readAllBytes(knownHosts().toPath())).trim());
        // pressing Test again connects with the saved key
        String t = testResult(b);
        assertTrue(t, t.startsWith(ok()));
    }

    @Test
    public void changedHostKeyPromptsAndYesReplacesIt() throws Exception {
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
        assertTrue(stored, !stored.contains(other[1]));
        String t = testResult(b);
        assertTrue(t, t.startsWith(ok()));
    }
}

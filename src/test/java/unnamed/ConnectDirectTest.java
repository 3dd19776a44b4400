/*
 * Runs the dialog's connection test without a tunnel and checks the report text for five cases:
 * success, a wrong password, a closed port, an unknown host, and a user without the PROCESS
 * privilege. testResult, db and flat come from ConnectTestBase.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

/** Test connection without a tunnel against the MariaDB server. */
public class ConnectDirectTest extends ConnectTestBase {

    @Test
    public void reportsOk() throws Exception {
        String t = testResult(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD));
        assertTrue(t, t.startsWith(Messages.getString("dlg.connok.title")));
    }

    @Test
    public void wrongPasswordReportsLoginFailure() throws Exception {
        String t = testResult(db(TestHosts.DB_USER, "wrong"));
        assertTrue(t, t.contains(flat(Messages.getString("dlg.ConnectionTester.loginfailed"))));
        assertTrue(t, t.contains("Access denied"));
    }

    @Test
    public void closedPortReportsConnectFailed() throws Exception {
        int port;
        // Binds an ephemeral port and closes it at once, so the port is most likely free and
        // refuses connections.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        var b = db(TestHosts.DB_USER, TestHosts.DB_PASSWORD);
        b.port = port;
        String t = testResult(b);
        assertTrue(t, t.contains(flat(Messages.format("dlg.ConnectionTester.connectfailed", TestHosts.DB_HOST, port))));
        assertTrue(t, t.contains("port " + port + "."));
        assertTrue(t, t.contains(flat(Messages.getString("dlg.ConnectionTester.connectinfo1"))));
    }

    @Test
    public void unknownHostReportsHostNotFound() throws Exception {
        var b = db(TestHosts.DB_USER, TestHosts.DB_PASSWORD);
        // The .invalid top-level domain is reserved and does not resolve.
        b.host = "nohost.invalid";
        String t = testResult(b);
        assertTrue(t, t.contains(flat(Messages.format("dlg.ConnectionTester.hostnotfound", "nohost.invalid"))));
    }

    @Test
    public void userWithoutProcessGetsCommandsFailed() throws Exception {
        String t = testResult(db(TestHosts.DB_NOPROC_USER, TestHosts.DB_PASSWORD));
        // The commands-failed text must be followed directly by the server's Access denied
        // message.
        assertTrue(t, t.contains(flat(Messages.getString("dlg.ConnectionTester.commandsfailed")) + " Access denied"));
        assertTrue(t, t.contains("PROCESS"));
    }
}

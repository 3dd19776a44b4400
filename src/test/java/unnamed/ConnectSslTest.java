/*
 * Runs real connection tests against the test database with SSL settings laid over bookmarks from
 * the base class, pressing the dialog's Test action and reading the message dialog that answers.
 * verify and noVerify change and return the same bookmark, so they wrap db, sshPassword and sshKey
 * in one expression; the tunnel cases first write the SSH server's host key into known_hosts. The
 * certificate cases log in as the X509 user, whose connect without certificate files is expected
 * to be refused with Access denied.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

import org.junit.Test;

/** SSL modes "verify" (with the CA file) and "don't verify", directly and through the tunnel, and the client certificate. */
public class ConnectSslTest extends ConnectTestBase {

    /**
     * Sets verified SSL with the test CA file and returns the same object so the call can be
     * nested.
     */
    private static ConnectionBookmark verify(ConnectionBookmark b) {
        b.useSsl = ConnectionBookmark.SSL_YES;
        b.sslCACertFile = TestHosts.DB_CA;
        return b;
    }

    private static ConnectionBookmark noVerify(ConnectionBookmark b) {
        b.useSsl = ConnectionBookmark.SSL_UNVERIFIED;
        return b;
    }

    /**
     * The answering text begins with the dialog title, so success means it starts with the
     * connection-ok title; on failure the whole text becomes the assertion message.
     */
    private void assertOk(ConnectionBookmark b) throws Exception {
        String t = testResult(b);
        assertTrue(t, t.startsWith(Messages.getString("dlg.connok.title")));
    }

    @Test
    public void verifyWithCaDirect() throws Exception {
        assertOk(verify(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD)));
    }

    @Test
    public void noVerifyDirect() throws Exception {
        assertOk(noVerify(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD)));
    }

    @Test
    public void verifyWithCaThroughTunnel() throws Exception {
        trustSshServer();
        assertOk(verify(sshPassword(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD), TestHosts.SSH_PORT, TestHosts.SSH_PASSWORD)));
    }

    @Test
    public void noVerifyThroughTunnel() throws Exception {
        trustSshServer();
        // A null passphrase makes sshKey leave the encrypted passphrase null.
        assertOk(noVerify(sshKey(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD), TestHosts.SSH_KEY, null)));
    }

    @Test
    public void clientCertificateIsSent() throws Exception {
        ConnectionBookmark b = verify(db(TestHosts.DB_X509_USER, TestHosts.DB_PASSWORD));
        b.sslCertFile = TestHosts.DB_CLIENT_CERT;
        b.sslKeyFile = TestHosts.DB_CLIENT_KEY;
        assertOk(b);
    }

    @Test
    public void clientCertificateIsNotSentByLaterConnectsOnTheThread() throws Exception {
        ConnectionBookmark b = verify(db(TestHosts.DB_X509_USER, TestHosts.DB_PASSWORD));
        b.sslCertFile = TestHosts.DB_CLIENT_CERT;
        b.sslKeyFile = TestHosts.DB_CLIENT_KEY;
        // Connects once with the certificate on this thread, then clears both file fields and
        // builds a second data source from the same bookmark; only if nothing from the first
        // connect carries over does the second fail with Access denied.
        DriverDataSource withCert = ConnectionFactory.buildConnection(ConnectionFactory.fromBookmark(b), null);
        withCert.getConnection();
        withCert.closeConnection();
        b.sslCertFile = "";
        b.sslKeyFile = "";
        DriverDataSource withoutCert = ConnectionFactory.buildConnection(ConnectionFactory.fromBookmark(b), null);
        try {
            withoutCert.getConnection();
            fail("REQUIRE X509 user connected without a certificate");
        } catch (java.sql.SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Access denied"));
        } finally {
            withoutCert.closeConnection();
        }
    }

    @Test
    public void verifyWithoutCaRejectsPrivateServerCert() throws Exception {
        ConnectionBookmark b = verify(db(TestHosts.DB_USER, TestHosts.DB_PASSWORD));
        // verify set SSL_YES, and clearing the CA file leaves verified mode with no CA; flat
        // collapses whitespace in the expected text the way text() does, so the contains check
        // compares like with like.
        b.sslCACertFile = "";
        String t = testResult(b);
        assertTrue(t, t.contains(ConnectTestBase.flat(Messages.getString("dlg.ConnectionTester.loginfailed"))));
    }
}

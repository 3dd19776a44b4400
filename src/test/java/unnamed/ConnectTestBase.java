/*
 * Gives each Connect*Test a fresh temporary data directory, an English locale and the connection
 * settings dialog, then drives the dialog's Test action and reads its reply. testResult chains
 * pressTest, awaitPane, text and answer in that order: the bookmark is shown and tested on the
 * event thread, the test thread polls for the reply pane, flattens its title and message, then
 * closes it. db, sshPassword and sshKey set bookmark fields and return the same object, storing
 * passwords hex-encrypted with the shared cipher. After each test every window is disposed and
 * known_hosts and the workspace are deleted.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextComponent;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;

/** Shared set-up of the Connect*Test classes: a temporary workspace and the connection dialog's Test button. */
abstract class ConnectTestBase {
    /**
     * One cipher instance serves every encrypted password and passphrase field the builders set.
     */
    static final AesCipher CIPHER = new AesCipher();
    File home;
    ConnectionSettingsDialog dialog;

    @Before
    public void setUpWorkspace() throws Exception {
        home = Files.createTempDirectory("jpconnect").toFile();
        new File(home, ".conf").mkdirs();
        // Points the program's data directory at the temporary workspace, so files it writes
        // during the test land under home.
        DataPaths.dataDir = home.getPath();
        Messages.setLocale(new java.util.Locale("en", "US"));
        // The singleton dialog is fetched on the event thread, as Swing components must be.
        SwingUtilities.invokeAndWait(() -> dialog = ConnectionSettingsDialog.getInstance());
    }

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        // Files are deleted innermost first because File.delete removes a directory only when it
        // is empty; any other file left inside keeps its directory.
        knownHosts().delete();
        new File(home, ".conf").delete();
        home.delete();
    }

    File knownHosts() {
        return new File(ConnectionFactory.getKnownHostsPath());
    }

    /** Writes the SSH server's real host key for its address into known_hosts. */
    void trustSshServer() throws Exception {
        // The .pub file is one line of space-separated fields; only the first two, the key type
        // and the key data, are kept.
        String[] pub = new String(Files.readAllBytes(new File(TestHosts.SSH_HOST_KEY_PUB).toPath())).trim().split(" ");
        // Writes a single "host type key" line, replacing anything known_hosts held before.
        Files.write(knownHosts().toPath(), (TestHosts.SSH_HOST + " " + pub[0] + " " + pub[1] + "\n").getBytes());
    }

    static ConnectionBookmark db(String user, String password) {
        ConnectionBookmark b = ConnectionBookmark.createDefault();
        b.name = "test";
        b.host = TestHosts.DB_HOST;
        b.port = TestHosts.DB_PORT;
        b.username = user;
        b.passwordEncrypted = CIPHER.encryptToHex(password);
        return b;
    }

    static ConnectionBookmark sshPassword(ConnectionBookmark b, int sshPort, String password) {
        b.useSsh = true;
        b.sshHost = TestHosts.SSH_HOST;
        b.sshPort = sshPort;
        b.sshUsername = TestHosts.SSH_USER;
        b.setSshAuthType(AuthType.PASSWORD);
        b.sshPasswordEncrypted = CIPHER.encryptToHex(password);
        return b;
    }

    static ConnectionBookmark sshKey(ConnectionBookmark b, String keyFile, String passphrase) {
        b.useSsh = true;
        b.sshHost = TestHosts.SSH_HOST;
        b.sshPort = TestHosts.SSH_PORT;
        b.sshUsername = TestHosts.SSH_USER;
        b.setSshAuthType(AuthType.KEY);
        b.sshPrivateKeyFile = keyFile;
        b.sshKeyPassphraseEncrypted = passphrase == null ? null : CIPHER.encryptToHex(passphrase);
        return b;
    }

    /** Shows the bookmark in the dialog and presses Test connection, as the Test button does. */
    void pressTest(ConnectionBookmark b) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            dialog.currentBookmark = b;
            // currentBookmark must be set before populateFields so the fields show this bookmark
            // when the action runs.
            dialog.populateFields();
            new ConnectionTestAction(dialog).actionPerformed(null);
        });
    }

    /** The next message dialog the program shows (within 40 s). */
    static JOptionPane awaitPane() throws Exception {
        // Polls every 50 ms for up to 40000 ms; each pass scans the windows on the event thread,
        // and if several showing dialogs hold a pane, the last one scanned wins.
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            AtomicReference<JOptionPane> found = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JOptionPane p = find(((JDialog) w).getContentPane());
                        if (p != null) {
                            found.set(p);
                        }
                    }
                }
            });
            if (found.get() != null) {
                return found.get();
            }
            Thread.sleep(50);
        }
        // Reached only on timeout; assertNotNull on null always fails, so the return below is
        // never reached.
        assertNotNull("no dialog shown", null);
        return null;
    }

    /**
     * Depth-first search that checks c itself first and returns the first JOptionPane found.
     */
    private static JOptionPane find(Container c) {
        if (c instanceof JOptionPane) {
            return (JOptionPane) c;
        }
        for (Component child : c.getComponents()) {
            if (child instanceof Container) {
                JOptionPane p = find((Container) child);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The pane's title and text, whitespace collapsed. */
    static String text(JOptionPane pane) {
        // The pane's window is cast to JDialog, which holds for panes found by awaitPane; the
        // result reads as "Title: message".
        StringBuilder sb = new StringBuilder(((JDialog) SwingUtilities.getWindowAncestor(pane)).getTitle()).append(": ");
        Object m = pane.getMessage();
        if (m instanceof Component) {
            collect((Component) m, sb);
        } else {
            sb.append(m);
        }
        return flat(sb.toString());
    }

    /**
     * Text from Swing and AWT text components is appended with a trailing space, and every
     * container is searched recursively.
     */
    private static void collect(Component c, StringBuilder sb) {
        if (c instanceof JTextComponent) {
            sb.append(((JTextComponent) c).getText()).append(' ');
        } else if (c instanceof TextComponent) {
            sb.append(((TextComponent) c).getText()).append(' ');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, sb);
            }
        }
    }

    static String flat(String s) {
        // For example "a\n  b " becomes "a b".
        return s.replaceAll("\\s+", " ").trim();
    }

    /** Closes the pane with the given option (an index into its options, or -1 for OK of a message). */
    static void answer(JOptionPane pane, int option) throws Exception {
        // A message pane with no options gets OK_OPTION; otherwise the option object at the index
        // is set as the value, which is what closes the pane.
        SwingUtilities.invokeAndWait(() -> pane.setValue(option < 0 ? Integer.valueOf(JOptionPane.OK_OPTION) : pane.getOptions()[option]));
    }

    /** Presses Test for the bookmark and returns the text of the dialog that answers, closing it. */
    String testResult(ConnectionBookmark b) throws Exception {
        pressTest(b);
        JOptionPane pane = awaitPane();
        String t = text(pane);
        // Picks the last option when the pane has options, else -1 for OK.
        answer(pane, pane.getOptions() == null ? -1 : pane.getOptions().length - 1);
        return t;
    }
}

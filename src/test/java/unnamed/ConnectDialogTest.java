/*
 * Drives the connection dialog through its bookmark list. Publishing a ConnectionRequest shows the
 * dialog; the test then renames, adds, copies, rejects and deletes bookmarks, and checks what
 * ConnectionBookmark stores on OK. Field edits are committed by calling commitValue on the event
 * thread, as focus loss would. A semaphore released after each commit tells the test thread when
 * it has finished, including a commit held up by a rejection pane. The dialog is made
 * non-focusable before each test and focusable again after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** The connection dialog: bookmark list, new, duplicate, delete, rename, the name and port checks, OK. */
public class ConnectDialogTest extends ConnectTestBase {

    @Before
    public void openProject() throws Exception {
        TestProject.open();
        // the test commits the fields itself (as focus loss does); no real focus moves in between
        SwingUtilities.invokeAndWait(() -> dialog.setFocusableWindowState(false));
        // Posted so this thread can poll up to 10 s in 20 ms steps for the dialog to show.
        SwingUtilities.invokeLater(() -> SubscriberRegistrar.publish(new ConnectionRequest()));
        long end = System.currentTimeMillis() + 10000;
        while (!dialog.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("dialog not shown", dialog.isShowing());
    }

    @org.junit.After
    public void restoreFocus() throws Exception {
        SwingUtilities.invokeAndWait(() -> dialog.setFocusableWindowState(true));
    }

    private ValidatingTextField nameField() {
        // The name field is the first ValidatingTextField, found depth-first, that is neither the
        // port field nor the SSH port field.
        return find(dialog.getContentPane(), ValidatingTextField.class, f -> f != dialog.portField && f != dialog.sshPortField);
    }

    private void press(String label) {
        // Posted rather than waited for, because a click that opens a modal pane would keep
        // invokeAndWait from returning until the pane is answered.
        SwingUtilities.invokeLater(() -> find(dialog.getContentPane(), AbstractButton.class, b -> label.equals(b.getText())).doClick());
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Container c, Class<T> type, java.util.function.Predicate<T> p) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && p.test((T) child)) {
                return (T) child;
            }
            if (child instanceof Container) {
                T t = find((Container) child, type, p);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Starts at 0 and is released once after each commitValue returns, so every tryAcquire waits
     * for exactly one commit.
     */
    private final java.util.concurrent.Semaphore committed = new java.util.concurrent.Semaphore(0);

    /** Types the text into the field and leaves it, as focus loss commits it. */
    private void type(ValidatingTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Records the current text as lastValue before replacing it; the rejection checks
            // expect this old value to come back.
            field.lastValue = field.getText();
            field.setText(text);
        });
        // Posted rather than waited for, since a rejected value opens a pane and commitValue does
        // not return until that pane is answered.
        SwingUtilities.invokeLater(() -> {
            field.commitValue();
            committed.release();
        });
    }

    private void typeOk(ValidatingTextField field, String text) throws Exception {
        type(field, text);
        assertTrue(committed.tryAcquire(10, java.util.concurrent.TimeUnit.SECONDS));
    }

    /**
     * Waits for the error pane, keeps its text, closes it with answer -1, then waits for the
     * held-up commit to finish before returning the text.
     */
    private String rejected() throws Exception {
        JOptionPane pane = awaitPane();
        String t = text(pane);
        answer(pane, -1);
        assertTrue(committed.tryAcquire(10, java.util.concurrent.TimeUnit.SECONDS));
        return t;
    }

    private Object[] rows() throws Exception {
        Object[][] rows = new Object[1][];
        // Copies the list model on the event thread; the one-element array carries the result out
        // of the lambda.
        SwingUtilities.invokeAndWait(() -> rows[0] = dialog.bookmarkListModel.toArray());
        return rows[0];
    }

    @Test
    public void editsBookmarksAndOkStoresThem() throws Exception {
        assertEquals(1, rows().length);
        assertEquals(ConnectionBookmark.DEFAULT_NAME_DISPLAY_VALUE, rows()[0].toString());

        typeOk(nameField(), "Prod");
        SwingUtilities.invokeAndWait(() -> {
            dialog.serverField.setText(TestHosts.DB_HOST);
            dialog.portField.setText(String.valueOf(TestHosts.DB_PORT));
            dialog.usernameField.setText(TestHosts.DB_USER);
            dialog.passwordField.setText("secret");
        });
        press(Messages.getString("general.add"));
        // An empty invokeAndWait returns only after the posted click has run.
        SwingUtilities.invokeAndWait(() -> { });
        press(Messages.getString("general.copy"));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("[Prod, Connection, Connection #1]", java.util.Arrays.toString(rows()));

        // name check: taken and reserved names are refused and the old name comes back
        type(nameField(), "Prod");
        assertTrue(rejected().contains(flat(Messages.getString("field.connection.errortaken"))));
        type(nameField(), "(no name)");
        assertTrue(rejected().contains(flat(Messages.getString("field.connection.errorreserved"))));
        // After both rejections the field shows Connection #1 again.
        assertEquals("Connection #1", nameField().getText());
        // port check
        type(dialog.portField, "70000");
        assertTrue(rejected().contains(flat(Messages.getString("field.port.errorrange"))));
        type(dialog.portField, "0");
        assertTrue(rejected().contains(flat(Messages.getString("field.port.errorrange"))));

        // rename, then delete the renamed bookmark: it must not come back on OK
        typeOk(nameField(), "Staging");
        assertEquals("[Prod, Connection, Staging]", java.util.Arrays.toString(rows()));
        press(Messages.getString("general.delete"));
        JOptionPane confirm = awaitPane();
        assertTrue(text(confirm), text(confirm).contains(flat(Messages.format("dlg.deleteconnection.text", "Staging"))));
        // Rows afterwards show Staging gone once this answer closes the confirmation.
        answer(confirm, -1);
        // Selects Prod so OK records it as the selected connection, which the last checks read.
        SwingUtilities.invokeAndWait(() -> dialog.bookmarkList.setSelectedIndex(0));
        assertEquals("[Prod, Connection]", java.util.Arrays.toString(rows()));

        press(Messages.getString("general.ok"));
        // Polls up to 10 s for OK to close the dialog before reading the store.
        long end = System.currentTimeMillis() + 10000;
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<ConnectionBookmark> stored = ConnectionBookmark.findAll();
        // Only two bookmarks are stored, so the deleted Staging did not come back.
        assertEquals(2, stored.size());
        ConnectionBookmark prod = ConnectionBookmark.find("Prod");
        assertEquals(TestHosts.DB_USER, prod.username);
        // The stored password differs from the typed text, yet CIPHER turns it back into that
        // text.
        assertNotEquals("secret", prod.passwordEncrypted);
        assertEquals("secret", CIPHER.decryptHexToString(prod.passwordEncrypted));
        assertEquals("Prod", AppSettings.getSelectedConnectionInfoName());
        assertEquals("Prod", ProjectProperties.getConnectionName());
    }
}

/*
 * Checks the Delete selection menu item against 100 s of recorded Threads_connected samples. The
 * item is enabled only while zoomed. Answering no keeps every row. Answering yes deletes the rows
 * of the zoomed window and ends the zoom. The test thread drives Swing through onEdt and
 * invokeLater, and polls for dialogs and database results.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Edit › Delete selection: enabled while zoomed, asks first, deletes the window's data. */
public class ChartsDeleteSelectionTest extends ChartsTestBase {
    /**
     * Time of the first stored sample; rows() counts relative to it.
     */
    private long t0;

    /**
     * Counts stored Threads_connected values created between t0 + fromMs and t0 + toMs, with both
     * ends included.
     */
    private int rows(long fromMs, long toMs) {
        return count("SELECT COUNT(*) FROM custom_item_value v JOIN custom_item i ON i.custom_item_id = v.custom_item_id"
                + " WHERE i.name = 'Threads_connected' AND created BETWEEN FROM_MILLIS(" + (t0 + fromMs)
                + ") AND FROM_MILLIS(" + (t0 + toMs) + ")");
    }

    /** Clicks the menu item, then the confirmation's button with the given text. */
    private static void confirm(JMenuItem item, String answerKey) throws Exception {
        // invokeLater keeps the test thread free while the modal confirmation dialog blocks the
        // event thread.
        SwingUtilities.invokeLater(item::doClick);
        String answer = Messages.getString(answerKey);
        // Polls every 50 ms, up to 100 times (about 5 s), for a showing dialog with a button whose
        // text is the localized answer.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            JButton[] found = new JButton[1];
            onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        for (JButton b : find(((JDialog) w).getContentPane(), JButton.class)) {
                            if (answer.equals(b.getText())) found[0] = b;
                        }
                    }
                }
            });
            if (found[0] != null) {
                // The answer button is also clicked on the event thread, so the dialog closes
                // there.
                SwingUtilities.invokeLater(found[0]::doClick);
                return;
            }
        }
        fail("no confirmation");
    }

    private static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(50);
        // The empty onEdt call lets pending event-thread work finish before the final check.
        onEdt(() -> { });
        assertTrue(c.getAsBoolean());
    }

    @Test
    public void deletesTheZoomedWindowAfterConfirmation() throws Exception {
        onEdt(ChartsModule::init);
        t0 = aligned(200000);
        // One sample per SNAP step from t0 to t0 + 100 s, with both ends included.
        for (long t = t0; t <= t0 + 100000; t += SNAP) storeValues(t, 1, "Threads_connected");
        showData();
        JMenuItem[] item = new JMenuItem[1];
        onEdt(() -> {
            MainMenuBar menu = new MainMenuBar();
            for (JMenuItem i : find(menu.getMenu(1).getPopupMenu(), JMenuItem.class)) {
                if (i.getText().equals(Messages.getString("menu.deleteselection"))) item[0] = i;
            }
            // The view is not zoomed yet, so the item starts disabled.
            assertFalse(item[0].isEnabled());
            ChartController.zoomIn();
            assertTrue(item[0].isEnabled());
        });

        // Answering no must leave all 21 samples in place.
        confirm(item[0], "menu.dlg.deleteselection.no");
        waitFor(() -> !anyDialog());
        assertEquals(21, rows(0, 100000));

        confirm(item[0], "menu.dlg.deleteselection.yes");
        // Deletion does not finish at once, so the test waits until the middle rows are gone and
        // the zoom is reset.
        waitFor(() -> rows(25000, 75000) == 0 && !RangeModel.INSTANCE.isZoomed());
        // The 11 samples from 25 s to 75 s are gone, and 10 of the 21 remain.
        assertEquals(10, rows(0, 100000));
        onEdt(() -> {
            // Without zoom the window is the whole 100 s again, and the item is disabled again.
            assertEquals(new DateRange(new java.util.Date(t0), new java.util.Date(t0 + 100000)),
                    RangeModel.INSTANCE.getWindowRange());
            assertFalse(item[0].isEnabled());
        });
    }

    /**
     * True while any dialog window is showing.
     */
    private static boolean anyDialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) return true;
        }
        return false;
    }
}

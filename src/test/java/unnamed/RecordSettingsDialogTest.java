/*
 * Opens the recording settings dialog by publishing EditRecordingAction, finds its controls by
 * their order in the component tree, and drives them on the event thread. OK is pressed with
 * invokeLater because the dialog and the error boxes it raises are modal, and okError reads each
 * error's text. The tests cover how stored values load into presets and units, field validation,
 * the retention cap under each licence, and saving to both project and app settings. They also
 * cover the confirmation that asks for a new project when recorded data exists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The recording settings dialog as the toolbar and Edit menu open it. */
public class RecordSettingsDialogTest {
    /**
     * Taken from RecordingSettingsDialog.getInstance; the tests hide it and reopen it through
     * EditRecordingAction.
     */
    RecordingSettingsDialog dialog;
    /**
     * Assigned in open by position: the first two combo boxes and the first two text fields in
     * depth-first order under the content pane.
     */
    JComboBox presets, units;
    JTextField threshold, retention;
    JButton ok;

    @Before
    public void open() throws Exception {
        RecordRecordingTest.setUpProjectAndModules(new License(1, "test", 'F', 1893456000, "test", "", 1, null));
        // 1000 ms polling, 5000 ms snapshots, 2000 ms threshold and 3600000 ms retention are the
        // stored values the loading checks start from.
        ProjectProperties.setSampleIntervalMillis(1000);
        ProjectProperties.setSnapshotIntervalMillis(5000);
        ProjectProperties.setSlowQueryThresholdMillis(2000);
        ProjectProperties.setDataRetentionTimeframe(3600000);
        dialog = TestProject.onEdt(RecordingSettingsDialog::getInstance);
        // Published through invokeLater so the modal dialog's loop does not block this thread;
        // waiting on isShowing then confirms that the dialog opened.
        SwingUtilities.invokeLater(() -> SubscriberRegistrar.publish(new EditRecordingAction()));
        assertTrue(RecordRecordingTest.waitFor(() -> dialog.isShowing(), 10000));
        List<Component> all = new ArrayList<>();
        collect(dialog.getContentPane(), all);
        List<JComboBox> combos = new ArrayList<>();
        List<JTextField> fields = new ArrayList<>();
        for (Component c : all) {
            if (c instanceof JComboBox)
                combos.add((JComboBox) c);
            if (c instanceof JTextField)
                fields.add((JTextField) c);
        }
        presets = combos.get(0);
        units = combos.get(1);
        threshold = fields.get(0);
        retention = fields.get(1);
        ok = RecordRecordingTest.findButton(dialog.getContentPane(), Messages.getString("general.ok"));
    }

    @After
    public void close() throws Exception {
        // Disposes every showing JDialog, error and confirmation boxes included, so no modal
        // window outlives the test.
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing())
                SwingUtilities.invokeLater(w::dispose);
        RecordRecordingTest.waitFor(() -> !dialog.isShowing(), 5000);
        new RecordRecordingTest().stopRecording();
    }

    /**
     * Adds each component before its children, giving the order that open and okError pick
     * controls by.
     */
    static void collect(Container parent, List<Component> into) {
        for (Component c : parent.getComponents()) {
            into.add(c);
            if (c instanceof Container)
                collect((Container) c, into);
        }
    }

    void set(JTextField field, String text) throws Exception {
        // Sets the text on the event thread and waits, so the next OK press sees the new value.
        TestProject.onEdt(() -> {
            field.setText(text);
            return null;
        });
    }

    /** Presses OK and returns the text of the error it shows, closing it. */
    String okError() throws Exception {
        // If no error box shows within waitForDialog's 15 s, the assertion fails; a box with no
        // JOptionPane yields null.
        SwingUtilities.invokeLater(ok::doClick);
        JDialog error = RecordRecordingTest.waitForDialog(Messages.getString("general.error"));
        assertNotNull("error shown", error);
        List<Component> all = new ArrayList<>();
        collect(error.getContentPane(), all);
        String message = null;
        for (Component c : all)
            if (c instanceof JOptionPane)
                message = String.valueOf(((JOptionPane) c).getMessage());
        SwingUtilities.invokeLater(error::dispose);
        RecordRecordingTest.waitFor(() -> !error.isShowing(), 5000);
        return message;
    }

    @Test
    public void presetsRulesAndStoredValuesUsedByTheNextRecording() throws Exception {
        // loaded from the project: 1000/5000 is a preset, one hour shows as 1 hour
        assertEquals("1000", dialog.pollIntervalField.getText());
        // Index 3 is the preset for 1000 ms polling with 5000 ms snapshots.
        assertEquals(3, presets.getSelectedIndex());
        assertEquals("1", retention.getText());
        assertEquals(1, units.getSelectedIndex());

        // a preset sets both intervals
        TestProject.onEdt(() -> {
            // Index 2 fills in 250 ms polling and 1000 ms snapshots.
            presets.setSelectedIndex(2);
            return null;
        });
        assertEquals("250", dialog.pollIntervalField.getText());
        assertEquals("1000", dialog.storeIntervalField.getText());

        set(threshold, "499");
        // The message is compared as literal English, which holds because the setup chose
        // Locale.US; 499 is one below the minimum.
        assertEquals("The slow query threshold must be at least 500.", okError());
        set(threshold, "5OO");
        // 5OO contains the letter O, so it fails the numeric check rather than the minimum.
        assertEquals(Messages.getString("field.slowquerythreshold.error.notnumeric"), okError());
        set(threshold, "");
        assertEquals(Messages.getString("field.slowquerythreshold.error.empty"), okError());
        set(threshold, "500");
        // the free edition keeps at most two hours
        set(retention, "3");
        // With the unit at hours, 3 means three hours and exceeds the cap; 2 gives 2 × 3600000 =
        // 7200000 ms, the value checked below.
        assertEquals(Messages.getString("field.dataretentiontimeframe.toohigh"), okError());
        set(retention, "2");
        SwingUtilities.invokeLater(ok::doClick);
        assertTrue(RecordRecordingTest.waitFor(() -> !dialog.isShowing(), 5000));
        // saved after the dialog closes, the retention in the settings last
        assertTrue(RecordRecordingTest.waitFor(() -> AppSettings.getDataRetentionTimeframe() == 7200000, 5000));

        // The same four values must reach both the project properties and the app settings.
        assertEquals(250, ProjectProperties.getSampleIntervalMillis());
        assertEquals(1000, ProjectProperties.getSnapshotIntervalMillis());
        assertEquals(500, ProjectProperties.getSlowQueryThresholdMillis());
        assertEquals(7200000, ProjectProperties.getDataRetentionTimeframe());
        assertEquals(250, AppSettings.getSampleIntervalMillis());
        assertEquals(1000, AppSettings.getSnapshotIntervalMillis());
        assertEquals(500, AppSettings.getSlowQueryThresholdMillis());
        assertEquals(7200000, AppSettings.getDataRetentionTimeframe());

        // The next ConnectionChangedEvent starts a recording whose recorder picks up the stored
        // 250 and 1000.
        RecordRecordingTest.publishOnEdt(new ConnectionChangedEvent());
        assertEquals(250, LogRecorder.instance.sampleInterval);
        assertEquals(1000, LogRecorder.instance.snapshotInterval);
    }

    @Test
    public void notSelectedPresetIsRefusedAndPaidEditionKeepsLongerData() throws Exception {
        License.cached = new License(1, "test", 'P', 1893456000, "test", "", 1, null);
        // stored intervals that match no preset select the not-selected entry
        SwingUtilities.invokeLater(dialog::dispose);
        assertTrue(RecordRecordingTest.waitFor(() -> !dialog.isShowing(), 5000));
        // 1000 ms with 6000 ms matches no preset, so the reopened dialog selects index 0.
        ProjectProperties.setSnapshotIntervalMillis(6000);
        SwingUtilities.invokeLater(() -> SubscriberRegistrar.publish(new EditRecordingAction()));
        assertTrue(RecordRecordingTest.waitFor(() -> dialog.isShowing(), 10000));
        assertEquals(0, presets.getSelectedIndex());
        // Pressing OK with no preset selected shows the empty poll-interval error.
        assertEquals(Messages.getString("field.pollinterval.error.empty"), okError());
        TestProject.onEdt(() -> {
            presets.setSelectedIndex(3);
            // Unit index 2 with 30 gives 30 × 86400000 ms, thirty days, which this P licence
            // accepts where the F licence stops at two hours.
            units.setSelectedIndex(2);
            return null;
        });
        set(retention, "30");
        SwingUtilities.invokeLater(ok::doClick);
        assertTrue(RecordRecordingTest.waitFor(() -> AppSettings.getDataRetentionTimeframe() == 30 * 86400000L, 5000));
        assertEquals(30 * 86400000L, ProjectProperties.getDataRetentionTimeframe());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void intervalChangeWithRecordedDataNeedsConfirmationAndANewProject() throws Exception {
        Date now = new Date();
        // A data range covering the last 60 s means recorded data exists, so changing the
        // intervals asks for confirmation.
        RangeModel.INSTANCE.setDataRange(new DateRange(new Date(now.getTime() - 60000), now));
        try {
            TestProject.onEdt(() -> {
                presets.setSelectedIndex(2);
                return null;
            });
            SwingUtilities.invokeLater(ok::doClick);
            JDialog confirm = RecordRecordingTest.waitForDialog(Messages.getString("dlg.recsetdelete.title"));
            assertNotNull(confirm);
            JButton no = RecordRecordingTest.findButton(confirm, Messages.getString("dlg.recsetdelete.no"));
            SwingUtilities.invokeLater(no::doClick);
            assertTrue(RecordRecordingTest.waitFor(() -> !confirm.isShowing(), 5000));
            // declined: the dialog stays, nothing is stored
            assertTrue(dialog.isShowing());
            // Declining keeps the stored 1000 ms poll interval.
            assertEquals(1000, ProjectProperties.getSampleIntervalMillis());

            SwingUtilities.invokeLater(ok::doClick);
            JDialog again = RecordRecordingTest.waitForDialog(Messages.getString("dlg.recsetdelete.title"));
            JButton yes = RecordRecordingTest.findButton(again, Messages.getString("dlg.recsetdelete.yes"));
            SwingUtilities.invokeLater(yes::doClick);
            // The retention stays at the hour set in open, while the new 250 ms interval is saved.
            assertTrue(RecordRecordingTest.waitFor(() -> AppSettings.getDataRetentionTimeframe() == 3600000
                    && AppSettings.getSampleIntervalMillis() == 250, 10000));
            assertFalse(dialog.isShowing());
            // the values land in the new, empty project
            assertTrue(RecordRecordingTest.waitFor(() -> ProjectProperties.getSampleIntervalMillis() == 250, 5000));
            // The new project starts without any log rows.
            assertEquals(0, RecordRecordingTest.count("SELECT COUNT(*) FROM log_item"));
        } finally {
            // Resets the range to EMPTY so later tests see no recorded data.
            if (!RangeModel.INSTANCE.getDataRange().isEmpty())
                RangeModel.INSTANCE.setDataRange(DateRange.EMPTY);
        }
    }
}

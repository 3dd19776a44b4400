package unnamed;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * A single modal dialog edits the recording settings: poll and store intervals, slow query
 * threshold, and data retention with a time unit. An EditRecordingAction event reaches
 * loadAndShow, which reads ProjectProperties into the cached long fields, fills the form, resyncs
 * the preset combo box and shows the dialog. Pressing OK, or closing the window, runs onOk. It
 * validates every field in order and writes the cached values. If the poll or store interval
 * differs from originalPollInterval/originalStoreInterval while recorded data exists, it asks the
 * user to confirm and closes the project before saveSettings stores the values.
 */
public final class RecordingSettingsDialog extends PersistentDialog {
    private final Logger logger;

    private RecordingSettingsDialog() {
        super(Messages.getString ("dlg.RecordingSettingsDialog.title"));
        
        logger = Logger.getLogger(getClass());

        cancelButton = new JButton(Messages.getString ("general.cancel"));
        okButton = new JButton(Messages.getString ("general.ok"));
        pollIntervalBox = new JComboBox();
        pollIntervalField = new JTextField();
        storeIntervalField = new JTextField();
        slowQueryThresholdField = new JTextField();
        dataRetentionField = new JTextField();
        timeUnitBox = new JComboBox();
        // This placeholder has 0/0 intervals and becomes the combo box's first entry; onOk rejects
        // it as "no poll interval chosen".
        notSelectedItem = new PollIntervalOption(this, Messages.getString("dlg.RecordingSettingsDialog.notselected"), 0, 0);
        // LinkedHashSet keeps insertion order, so the combo boxes list presets and units in the
        // order the add methods create them.
        pollIntervals = new LinkedHashSet();
        timeUnits = new LinkedHashSet();
        addPollIntervalOptions();
        addTimeUnits();
        pollIntervalBox.addItem(notSelectedItem);
        PollIntervalOption pi;
        // The loop body only casts; the update clause then adds that item, so each preset is added
        // once, after the placeholder.
        for (Iterator i = pollIntervals.iterator(); i.hasNext(); pollIntervalBox.addItem(pi))
            pi = (PollIntervalOption)i.next();

        TimeUnit tu;
        for (Iterator i2 = timeUnits.iterator(); i2.hasNext(); timeUnitBox.addItem(tu))
            tu = (TimeUnit)i2.next();

        okButton.addActionListener(this::onOk);
        cancelButton.addActionListener(event -> dispose());
        pollIntervalBox.addActionListener(pollIntervalComboListener);
        pollIntervalBox.addPopupMenuListener(pollIntervalComboListener);
        
        Container contentPane = getContentPane();
        // Column 0 holds labels, then columns of 50, 150 and 150 pixels minimum and preferred
        // width. The rows come in field/info pairs, with 25 pixels between pairs.
        contentPane.setLayout(new MigLayout(
            /* Layout Constraints */ "",
            /* Column constraints */ "[][50:50:][150:150:][150:150:]",
            /* Row constraints */    "20[][]25[][]25[][]20[]"));

        contentPane.add(new JLabel(Messages.getString("field.pollinterval")), "align right");
        contentPane.add(pollIntervalBox, "grow, span 2, wrap");

        // An empty label fills the label column so the info text below starts under the field.
        contentPane.add(new JLabel(""), "");
        contentPane.add(new HeaderTextArea(Messages.getString("dlg.RecordingSettingsDialog.pollintervalinfo")), "growx, span 3, wrap");

        contentPane.add(new JLabel(Messages.getString("field.slowquerythreshold")), "align right");
        contentPane.add(slowQueryThresholdField, "grow, span 2");
        contentPane.add(new JLabel(Messages.getString("field.slowquerythreshold.ms")), "wrap");
        contentPane.add(new JLabel(""), "");
        contentPane.add(new HeaderTextArea(Messages.getString("dlg.RecordingSettingsDialog.slowquerythresholdinfo")), "growx, span 3, wrap");

        contentPane.add(new JLabel(Messages.getString("field.dataretentiontimeframe")), "align right");
        // The retention field takes the narrow 50 pixel column and the time unit box the next 150
        // pixel one, so both sit on one row.
        contentPane.add(dataRetentionField, "grow");
        contentPane.add(timeUnitBox, "grow, wrap");
        contentPane.add(new JLabel(""), "");
        contentPane.add(new HeaderTextArea(Messages.getString ("dlg.RecordingSettingsDialog.dataretentioninfo")), "growx, span 3, wrap");
        JPanel buttonPanel;
        (buttonPanel = new JPanel()).setLayout(new MigLayout("insets 0"));
        buttonPanel.add(cancelButton, "sg a, width 100::");
        buttonPanel.add(okButton, "sg a, gap unrelated");
        contentPane.add(buttonPanel, "span 4, align center, wrap");
        // Enter in any field triggers OK.
        getRootPane().setDefaultButton(okButton);
        pack();
        pack();
        setResizable(false);
        // Closing through the window frame runs the same validation and save as OK.
        addWindowListener(new RecordingSettingsWindowListener(this));
        // Registration lets the event bus deliver EditRecordingAction to loadAndShow.
        SubscriberRegistrar.register(this);
    }

    private void addPollIntervalOptions() {
        // Each preset pairs a poll interval with a store interval in milliseconds. Every store
        // value is a whole multiple of its poll value (1000/100=10, 1000/250=4, 5000/1000=5,
        // 15000/3000=5, 60000/10000=6), which passes onOk's multiple check.
        pollIntervals.add(new PollIntervalOption(this, Messages.getString("field.pollinterval.100"), 100, 1000));
        pollIntervals.add(new PollIntervalOption(this, Messages.getString("field.pollinterval.250"), 250, 1000));
        pollIntervals.add(new PollIntervalOption(this, Messages.getString("field.pollinterval.1000"), 1000, 5000));
        pollIntervals.add(new PollIntervalOption(this, Messages.getString("field.pollinterval.3000"), 3000, 15000));
        pollIntervals.add(new PollIntervalOption(this, Messages.getString("field.pollinterval.10000"), 10000, 60000));
    }

    private void addTimeUnits() {
        // These are milliseconds per unit, listed from smallest to largest; loadAndShow depends on
        // that order to pick the largest unit.
        timeUnits.add(new TimeUnit(Messages.getString("field.timeunit.minutes"), 60000L));
        timeUnits.add(new TimeUnit(Messages.getString("field.timeunit.hours"), 3600000L));
        timeUnits.add(new TimeUnit(Messages.getString("field.timeunit.days"), 86400000L));
    }

    @EventSubscriber
    public final void loadAndShow(EditRecordingAction editRecordingAction) {
        // The lambda only fills the four cached fields, which the following lines copy into the
        // form; it returns null because the supplier needs a value.
        SwingTasks.supplyWithTimer(() -> {
            pollInterval = ProjectProperties.getSampleIntervalMillis();
            storeInterval = ProjectProperties.getSnapshotIntervalMillis();
            slowQueryThreshold = ProjectProperties.getSlowQueryThresholdMillis();
            dataRetention = ProjectProperties.getDataRetentionTimeframe();
            return null;
        });
        // These snapshots are what onOk compares against to decide whether recorded data would be
        // affected.
        originalPollInterval = pollInterval;
        originalStoreInterval = storeInterval;
        pollIntervalField.setText(String.valueOf(pollInterval));
        storeIntervalField.setText(String.valueOf(storeInterval));
        slowQueryThresholdField.setText(String.valueOf(slowQueryThreshold));
        // The direct call reselects the matching preset, or notSelectedItem, for the values just
        // written to the fields.
        documentListener.changedUpdate(null);
        // Pick the largest time unit that divides the retention time evenly
        TimeUnit timeUnit = (TimeUnit)timeUnits.iterator().next();
        TimeUnit tu;
        // Because the last dividing unit wins, 7200000 ms divides by minutes and hours but not
        // days, so hours is chosen and the field shows 2. A retention of 0 is divided by every
        // unit, so days is chosen. If no unit divides the value, minutes stays selected.
        for (Iterator i = timeUnits.iterator(); i.hasNext();)
            if (dataRetention % (tu = (TimeUnit)i.next()).millis == 0L)
                timeUnit = tu;

        timeUnitBox.setSelectedItem(timeUnit);
        // Integer division truncates when minutes was kept as a fallback, e.g. 90000 ms shows 1.
        dataRetentionField.setText(String.valueOf(dataRetention / timeUnit.millis));
        setVisible(true);
    }

    /**
     * This runs the same load steps as loadAndShow but does not make the dialog visible.
     */
    private void loadSettings() {
        SwingTasks.supplyWithTimer(() -> {
            pollInterval = ProjectProperties.getSampleIntervalMillis();
            storeInterval = ProjectProperties.getSnapshotIntervalMillis();
            slowQueryThreshold = ProjectProperties.getSlowQueryThresholdMillis();
            dataRetention = ProjectProperties.getDataRetentionTimeframe();
            return null;
        });
        originalPollInterval = pollInterval;
        originalStoreInterval = storeInterval;
        pollIntervalField.setText(String.valueOf(pollInterval));
        storeIntervalField.setText(String.valueOf(storeInterval));
        slowQueryThresholdField.setText(String.valueOf(slowQueryThreshold));
        documentListener.changedUpdate(null);
        TimeUnit timeUnit = (TimeUnit)timeUnits.iterator().next();
        TimeUnit tu;
        for (Iterator i = timeUnits.iterator(); i.hasNext();)
            if (dataRetention % (tu = (TimeUnit)i.next()).millis == 0L)
                timeUnit = tu;

        timeUnitBox.setSelectedItem(timeUnit);
        dataRetentionField.setText(String.valueOf(dataRetention / timeUnit.millis));
    }

    /**
     * The field initializer runs before the constructor body, and the listener only reads the
     * dialog's fields when it is invoked later.
     */
    DocumentListener documentListener = new PollIntervalDocumentListener(this);

    /**
     * The same four values go to both ProjectProperties and AppSettings.
     */
    private void saveSettings() {
        SwingTasks.supplyWithTimer(() -> {
            ProjectProperties.setSampleIntervalMillis(pollInterval);
            ProjectProperties.setSnapshotIntervalMillis(storeInterval);
            ProjectProperties.setSlowQueryThresholdMillis(slowQueryThreshold);
            ProjectProperties.setDataRetentionTimeframe(dataRetention);
            AppSettings.setSampleIntervalMillis(pollInterval);
            AppSettings.setSnapshotIntervalMillis(storeInterval);
            AppSettings.setSlowQueryThresholdMillis(slowQueryThreshold);
            AppSettings.setDataRetentionTimeframe(dataRetention);
            return null;
        });
    }

    /**
     * Checks run in order, and the first failure shows a message, focuses the field and leaves the
     * dialog open. Poll must be at least 100, store at least poll and a whole multiple of it,
     * threshold at least twice poll, retention at least 1 unit. Only when all pass are the cached
     * fields overwritten.
     */
    final void onOk(ActionEvent source) {
        boolean fieldsValid = false;
        if (notSelectedItem.equals(pollIntervalBox.getSelectedItem())) {
            showError(Messages.getString ("field.pollinterval.error.empty"));
            pollIntervalBox.grabFocus();
        } else {
            Long potentialPollInterval;
            if ((potentialPollInterval = parseField(pollIntervalField, "field.pollinterval", 100L)) != null) {
                Long potentialStoreInterval;
                if ((potentialStoreInterval = parseField(storeIntervalField, "field.storeinterval", potentialPollInterval.longValue())) != null) {
                    if (potentialStoreInterval.longValue() % potentialPollInterval.longValue() != 0L) {
                        // The suggested value rounds the store interval up to the next multiple:
                        // poll 250 and store 900 give 900 % 250 = 150, so (900 - 150) + 250 =
                        // 1000.
                        showError("The store interval must be a multiple of the poll interval (e.g." + ((potentialStoreInterval.longValue() - potentialStoreInterval.longValue() % potentialPollInterval.longValue()) + potentialPollInterval.longValue()) + ").");
                        storeIntervalField.grabFocus();
                    } else {
                        Long potentialSlowQueryThreshold;
                        if ((potentialSlowQueryThreshold = parseField(slowQueryThresholdField, "field.slowquerythreshold", potentialPollInterval.longValue() * 2L)) != null) {
                            Long potentialDataRetentionTimeframe;
                            if ((potentialDataRetentionTimeframe = parseField(dataRetentionField, "field.dataretentiontimeframe", 1L)) != null) {
                                long potentialDataRetentionTime;
                                // Retention is converted to milliseconds before the cap check.
                                // Without a paid edition the limit is 7200000 ms, so 120 minutes
                                // passes and 121 minutes (7260000) fails. The paid edition
                                // compares against Long.MAX_VALUE.
                                if ((potentialDataRetentionTime = potentialDataRetentionTimeframe.longValue() * ((TimeUnit)timeUnitBox.getSelectedItem()).millis) > (License.cached.isPaidEdition() ? Long.MAX_VALUE : 7200000L)) {
                                    showError(Messages.getString ("field.dataretentiontimeframe.toohigh"));
                                    dataRetentionField.grabFocus();
                                } else {
                                    pollInterval = potentialPollInterval.longValue();
                                    storeInterval = potentialStoreInterval.longValue();
                                    slowQueryThreshold = potentialSlowQueryThreshold.longValue();
                                    dataRetention = potentialDataRetentionTime;
                                    fieldsValid = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!fieldsValid)
            return;
        // Confirmation is needed only when the poll or store interval changed and the data range
        // is non-empty; other edits save at once.
        if ((pollInterval != originalPollInterval || storeInterval != originalStoreInterval) && !RangeModel.INSTANCE.getDataRange().isEmpty()) {
            // Declining keeps the dialog open with the validated values already cached.
            if (!confirmDelete())
                return;
            // The dialog is disposed before the project closes. If closeProject returns false,
            // nothing is saved.
            dispose();
            if (!ProjectManager.closeProject())
                return;
            saveSettings();
        } else {
            dispose();
            saveSettings();
        }
    }

    /**
     * This repeats onOk's checks in the same order but returns the outcome. Unboxing replaces
     * longValue(), and the shift by one is the same doubling.
     */
    private boolean validateInput() {
        Long potentialPollInterval;
        Long potentialStoreInterval;
        Long potentialSlowQueryThreshold;
        Long potentialDataRetentionTimeframe;
        long potentialDataRetentionTime;
        if (notSelectedItem.equals(pollIntervalBox.getSelectedItem())) {
            showError(Messages.getString ("field.pollinterval.error.empty"));
            pollIntervalBox.grabFocus();
            return false;
        }

        if ((potentialPollInterval = parseField(pollIntervalField, "field.pollinterval", 100L)) == null)
            return false;
        if ((potentialStoreInterval = parseField(storeIntervalField, "field.storeinterval", potentialPollInterval)) == null)
            return false;
        if (potentialStoreInterval % potentialPollInterval != 0L) {
            showError("The store interval must be a multiple of the poll interval (e.g." + ((potentialStoreInterval - potentialStoreInterval % potentialPollInterval) + potentialPollInterval) + ").");
            storeIntervalField.grabFocus();
            return false;
        }
        if ((potentialSlowQueryThreshold = parseField(slowQueryThresholdField, "field.slowquerythreshold", potentialPollInterval << 1)) == null)
            return false;
        if ((potentialDataRetentionTimeframe = parseField(dataRetentionField, "field.dataretentiontimeframe", 1L)) == null)
            return false;
        if ((potentialDataRetentionTime = potentialDataRetentionTimeframe * ((TimeUnit)timeUnitBox.getSelectedItem()).millis) > (License.cached.isPaidEdition() ? Long.MAX_VALUE : 7200000L)) {
            showError(Messages.getString ("field.dataretentiontimeframe.toohigh"));
            dataRetentionField.grabFocus();
            return false;
        }
        pollInterval = potentialPollInterval;
        storeInterval = potentialStoreInterval;
        slowQueryThreshold = potentialSlowQueryThreshold;
        dataRetention = potentialDataRetentionTime;
        return true;
    }

    /**
     * This is the same condition onOk uses inline before calling confirmDelete.
     */
    private boolean isDeleteConfirmationNeeded() {
        boolean potentialDeletedValues = pollInterval != originalPollInterval || storeInterval != originalStoreInterval;
        if (potentialDeletedValues && !RangeModel.INSTANCE.getDataRange().isEmpty())
            return true;
        return false;
    }

    private boolean confirmDelete() {
        Object[] options;
        // The "no" button is the default focus, and only an explicit "yes" returns true;
        // dismissing the dialog counts as no.
        if (JOptionPane.showOptionDialog(this, Messages.getString ("dlg.recsetdelete.text"), Messages.getString ("dlg.recsetdelete.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options = new Object[] {
                Messages.getString ("dlg.recsetdelete.yes"), Messages.getString ("dlg.recsetdelete.no")
        }, options[1]) == JOptionPane.YES_OPTION)
            return true;
        return false;
    }

    /**
     * Message keys are built from msgPrefix with ".error.empty", ".error.notnumeric" or
     * ".error.toolow", the last formatted with the minimum. Text that Long.parseLong rejects, such
     * as spaces or a value beyond the long range, counts as non-numeric. Each failure focuses the
     * field and returns null, which callers treat as "stop validating".
     */
    private Long parseField(JTextField field, String msgPrefix, long minimumAllowedValue) {
        if (field.getText().isEmpty()) {
            showError(Messages.getString (msgPrefix + ".error.empty"));
            field.grabFocus();
            return null;
        }
        long value;
        try {
            value = Long.parseLong(field.getText());
        } catch (NumberFormatException e) {
            showError(Messages.getString(msgPrefix + ".error.notnumeric"));
            field.grabFocus();
            return null;
        }
        if (value < minimumAllowedValue) {
            showError(Messages.format(msgPrefix + ".error.toolow", Long.valueOf(minimumAllowedValue)));
            field.grabFocus();
            return null;
        }
        return Long.valueOf (value);
    }

    private void showError(String messageString) {
        JOptionPane.showMessageDialog(this, messageString, Messages.getString ("general.error"), JOptionPane.WARNING_MESSAGE);
    }

    @Override
    public final String getSettingsPrefix() {
        return "ui.RecordingSettingsDialog";
    }

    private static RecordingSettingsDialog instance = null;

    /**
     * Lazy creation under the class lock means the constructor runs at most once.
     */
    public static synchronized RecordingSettingsDialog getInstance() {
        if (instance == null) {
            instance = new RecordingSettingsDialog();
        }
        return instance;
    }

    JComboBox pollIntervalBox;
    JTextField pollIntervalField;
    JTextField storeIntervalField;
    JTextField slowQueryThresholdField;
    private JTextField dataRetentionField;
    private JComboBox timeUnitBox;

    private JButton cancelButton;

    private JButton okButton;
    private long pollInterval;
    private long storeInterval;
    private long slowQueryThreshold;
    private long dataRetention;
    private long originalPollInterval;
    private long originalStoreInterval;
    /**
     * Package-private because PollIntervalDocumentListener scans these presets.
     */
    LinkedHashSet pollIntervals;
    private LinkedHashSet timeUnits;

    private PollIntervalComboListener pollIntervalComboListener = new PollIntervalComboListener(this);

    PollIntervalOption notSelectedItem;

}

/*
 * Shows license.txt from the working directory with accept and decline buttons, and records
 * acceptance in AppSettings. getInstance creates the single dialog on first use, but the
 * constructor adds no components. showIfNotAgreed reads the stored flag and returns if it is
 * already set; otherwise it builds the layout and shows the dialog. Once setVisible(true) returns,
 * it acts on the accepted field, which the buttons and onEscape set before hiding the dialog.
 * Accepting stores the flag, while declining or Escape shows a warning and calls
 * ApplicationExiter.exit.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import lombok.SneakyThrows;
import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/** Displays the contents of a license.txt file and has means to agree or decline. */
public final class LicenseDialog extends PersistentDialog {
	private final Logger log;
	/**
	 * Starts false. Only the accept button listeners set it true.
	 */
	private boolean accepted;

	private static LicenseDialog instance = null;

	public static LicenseDialog getInstance() {
		if (instance == null) {
			instance = new LicenseDialog();
		}
		return instance;
	}

	/**
	 * Constructs a new, invisible dialog. The <em>showIfNotAgreed()</em> method must be called later
	 * on to make it appear onscreen.
	 */
	private LicenseDialog() {
		super(Messages.getString("dlg.LicenseAgreementDialog.title"));
		this.log = Logger.getLogger(getClass());
		this.accepted = false;
	}

	/**
	 * Fills the dialog with components and shows it unless the license was already agreed to. Exits
	 * the application if the license is declined.
	 */
	public final void showIfNotAgreed() {
		// The stored flag is read through SwingTasks.supplyWithTimer, and the result is cast back
		// to Boolean.
		boolean alreadyAgreed = (Boolean) SwingTasks.supplyWithTimer((Supplier<Boolean>) AppSettings::isLicenseAgreed);
		if (alreadyAgreed) {
			return;
		}

		// Three rows: the instructions, then the license text with a 350 minimum that grows, then
		// the buttons.
		this.setLayout(new MigLayout("", "[:600:, grow]", "[][:350:, grow][]"));

		WrappedTextArea instructionsField = new WrappedTextArea(Messages.getString("dlg.LicenseAgreementDialog.text"));
		this.add(instructionsField, "growx, wrap");
		this.setMinimumSize(new Dimension(600, 350));

		JTextArea area = new JTextArea();
		area.setEditable(false);
		area.setText(readLicense());
		area.setFont(new Font("SansSerif", Font.PLAIN, 12));
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setSelectionStart(0);
		area.setSelectionEnd(0);

		JScrollPane pane = new JScrollPane(area);
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		this.add(pane, "grow, width 600, height 350, wrap");

		JPanel decisionPanel = new JPanel();
		decisionPanel.setLayout(new MigLayout("insets 0"));
		JButton okButton = new JButton(Messages.getString("dlg.LicenseAgreementDialog.accept"));
		// The shared size group "a" gives accept and decline the same size.
		decisionPanel.add(okButton, "sg a, gap unrelated");
		JButton cancelButton = new JButton(Messages.getString("dlg.LicenseAgreementDialog.decline"));
		decisionPanel.add(cancelButton, "sg a");
		this.add(decisionPanel, "align center, gaptop 10, wrap");

		// Decline is the default button, so pressing Enter declines rather than accepts.
		this.getRootPane().setDefaultButton(cancelButton);

		okButton.addActionListener(event -> {
			log.debug("agreed");
			accepted = true;
			setVisible(false);
		});
		cancelButton.addActionListener(event -> {
			log.info("declined, exiting.");
			accepted = false;
			setVisible(false);
		});

		this.pack();
		this.pack();

		pane.revalidate();

		// The branch below depends on accepted holding the value set by the listener that hid the
		// dialog.
		this.setVisible(true);

		if (accepted) {
			// Acceptance is written through SwingTasks.supplyWithTimer, so a later call to
			// showIfNotAgreed returns at once.
			SwingTasks.supplyWithTimer((Supplier<Object>) () -> {
				AppSettings.setLicenseAgreed();
				return null;
			});
		} else {
			JOptionPane.showMessageDialog(ThreadTimeline.frame, //
					Messages.getString("dlg.LicenseAgreementDialog.decline.text"), //
					Messages.getString("dlg.LicenseAgreementDialog.decline.title"), //
					JOptionPane.WARNING_MESSAGE);
			// Declining always ends here, after the warning has been dismissed.
			ApplicationExiter.exit();
		}
	}

	/**
	 * Escape counts as declining: with accepted false, showIfNotAgreed shows the warning and
	 * exits.
	 */
	@Override
	public final void onEscape() {
		log.info("declined using ESC, exiting.");
		accepted = false;
		setVisible(false);
	}

	/** Fills the dialog with components. */
	@SuppressWarnings("unused")
	private void buildContents() {

		// Builds the same components and listeners as showIfNotAgreed, but neither checks the
		// agreed flag nor shows the dialog.
		String instructionsNote = Messages.getString("dlg.LicenseAgreementDialog.text");

		this.setLayout(new MigLayout("", "[:600:, grow]", "[][:350:, grow][]"));

		WrappedTextArea instructionsField = new WrappedTextArea(instructionsNote);
		this.add(instructionsField, "growx, wrap");
		this.setMinimumSize(new Dimension(600, 350));

		JTextArea area = new JTextArea();
		area.setEditable(false);
		area.setText(readLicense());
		area.setFont(new Font("SansSerif", Font.PLAIN, 12));
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setSelectionStart(0);
		area.setSelectionEnd(0);

		JScrollPane pane = new JScrollPane(area);
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		this.add(pane, "grow, width 600, height 350, wrap");

		JPanel decisionPanel = new JPanel();
		decisionPanel.setLayout(new MigLayout("insets 0"));
		JButton okButton = new JButton(Messages.getString("dlg.LicenseAgreementDialog.accept"));
		decisionPanel.add(okButton, "sg a, gap unrelated");
		JButton cancelButton = new JButton(Messages.getString("dlg.LicenseAgreementDialog.decline"));
		decisionPanel.add(cancelButton, "sg a");
		this.add(decisionPanel, "align center, gaptop 10, wrap");

		this.getRootPane().setDefaultButton(cancelButton);

		okButton.addActionListener(event -> {
			log.debug("agreed");
			accepted = true;
			setVisible(false);
		});
		cancelButton.addActionListener(event -> {
			log.info("declined, exiting.");
			accepted = false;
			setVisible(false);
		});

		this.pack();
		// The second pack repeats the first one exactly, as in showIfNotAgreed.
		this.pack();

		pane.revalidate();
	}

	@SneakyThrows
	private static String readLicense() {
		var licenseName = new File(".", "license.txt").getAbsolutePath();
		try {
			var bytes = FileUtils.readBytes(licenseName);
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (FileNotFoundException e) {
			// Rethrown with the absolute path in the message. SneakyThrows lets it propagate out
			// of showIfNotAgreed without a throws clause.
			throw new FileNotFoundException("License file not found: " + licenseName);
		}
	}

	@Override
	public final String getSettingsPrefix() {
		return "ui.LicenseAgreementDialog";
	}
}

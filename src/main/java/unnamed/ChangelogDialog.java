/*
 * Shows changelog.txt from the working directory in a read-only, word-wrapped, scrolling text area
 * inside a single shared dialog. getInstance builds the dialog on first use, and the constructor
 * reads the file once, lays out the text and an OK button, and registers the dialog with
 * SubscriberRegistrar. After that, a ChangelogAction event makes it visible through onShowRequest.
 * Both OK and the window close button only hide the dialog, so later requests show the same
 * instance with the text loaded at construction.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import lombok.SneakyThrows;
import net.miginfocom.swing.MigLayout;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * The changelog dialog provides a view on the changes that were recently made to the application.
 */
public final class ChangelogDialog extends PersistentDialog {

	private static ChangelogDialog instance = null;

	/**
	 * Synchronized so that concurrent first calls build only one dialog. The changelog is read
	 * during that first construction, so a missing file surfaces as an exception from this call.
	 */
	public synchronized static ChangelogDialog getInstance() {
		if (instance == null) {
			instance = new ChangelogDialog();
		}
		return instance;
	}

	/**
	 * Constructs a new, invisible dialog. It appears onscreen when a show request is received.
	 */
	private ChangelogDialog() {
		super(Messages.getString("dlg.ChangelogDialog.title"));
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		// One column with a 600 minimum that grows, and two rows: the text row has a 350 minimum
		// and grows, the second row holds the button.
		setLayout(new MigLayout("", "[:600:, grow]", "[:350:, grow][]"));

		JTextArea area = new JTextArea();
		area.setEditable(false);
		area.setText(readChangelog());
		area.setFont(new Font("SansSerif", Font.PLAIN, 12));
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		// An empty selection at offset 0 puts the caret back at the start of the text after
		// setText.
		area.setSelectionStart(0);
		area.setSelectionEnd(0);

		JScrollPane pane = new JScrollPane(area);
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		add(pane, "wrap, grow, height 350, width 600");

		JButton button = new JButton(Messages.getString("general.ok"));
		getRootPane().setDefaultButton(button);
		add(button, "align center, gaptop 10, wrap, width 80::");
		// OK hides the dialog rather than disposing it, in line with HIDE_ON_CLOSE.
		button.addActionListener(event -> setVisible(false));

		pack();
		pane.revalidate();

		setMinimumSize(new Dimension(400, 250));

		// Registration is what lets onShowRequest receive ChangelogAction events.
		SubscriberRegistrar.register(this);
	}

	@EventSubscriber
	public final void onShowRequest(ChangelogAction request) {
		setVisible(true);
	}

	@SneakyThrows
	private static String readChangelog() {
		// Resolved against the current working directory, not the class path.
		var changelogName = new File(".", "changelog.txt").getAbsolutePath();
		try {
			var bytes = FileUtils.readBytes(changelogName);
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (FileNotFoundException exception) {
			// The absolute path goes into the message. SneakyThrows lets this checked exception
			// leave without a throws clause, so it propagates out of the constructor and
			// getInstance.
			throw new IOException("Changelog not found: " + changelogName);
		}
	}

	@Override
	public final String getSettingsPrefix() {
		return "ui.ChangelogDialog";
	}
}

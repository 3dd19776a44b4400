/*
 * Main application window: a dashboard panel above a fixed-height status bar, plus the main menu
 * bar, opened maximized. Its title shows the open file's name or an untitled text and is rebuilt
 * on every DocumentChangedEvent. Closing the window is routed through WindowCloseHandler.
 */
package unnamed;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;
import org.bushe.swing.event.annotation.EventSubscriber;

public final class MainFrame extends JFrame {

	private static MainFrame instance = null;

	public static MainFrame getInstance() {
		if (instance == null) {
			instance = new MainFrame();
		}
		return instance;
	}

	/**
	 * The event argument is not read, so this can be called with null. The title ends with "*"
	 * while AppStatus.isActive(); on macOS the star is dropped and the root pane's
	 * Window.documentModified property carries that flag instead.
	 */
	@EventSubscriber
	public final void updateTitle(DocumentChangedEvent event) {
		
		String projectName;
		File file = AppStatus.getFile();
		if (file != null) {
			projectName = file.getName();
		} else {
			projectName = Messages.getString("dlg.MainFrame.untitled");
		}
		String modifiedMark = AppStatus.isActive() ? "*" : "";
		if (BrowserLauncher.isMac()) {
			modifiedMark = "";
			getRootPane().putClientProperty("Window.documentModified", AppStatus.isActive());
		}
		String label = AppStatus.getLabel();
		String title = label + " " + projectName + " - Jet Profiler for MySQL" + modifiedMark;
		setTitle(title);
	}

	/**
	 * Creates a singleton main window
	 */
	private MainFrame() {
		// Assigned first, so anything reaching ThreadTimeline.frame while the panels below are
		// built already gets this frame.
		ThreadTimeline.frame = this;
		setIconImages(Theme.loadAppIcons());
		setLayout(new MigLayout("insets 0", "[grow]", "[grow, align top][]"));

		// Gives the window a title before any event arrives.
		updateTitle(null);
		// The window never closes by itself; WindowCloseHandler turns the close request into a
		// published ExitAction.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowCloseHandler(this));
		add(new DashboardPanel(), "grow, wrap");
		StatusBar statusBar = new StatusBar();
		add(statusBar, "south, growx, height 20!");
		setMinimumSize(new Dimension(750, 590));
		pack();
		// ORs in MAXIMIZED_BOTH so other extended-state bits are kept.
		setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
		SubscriberRegistrar.register(this);
		MainMenuBar mainMenu = new MainMenuBar();
		setJMenuBar(mainMenu);
	}
}

/*
 * Boots the desktop application: start picks the data directory from the jp.appdir and jp.home
 * system properties, adds a rolling log file, installs exception handlers and then runs initialize
 * on the Swing event thread. initialize is a fixed sequence in which later steps read state set by
 * earlier ones. The original console streams are kept before output is redirected into log4j, the
 * data directory is checked and arguments are parsed, and the database is migrated. The license is
 * then loaded into shared static holders, the project data source is opened and the UI modules are
 * set up. Fatal setup problems show a dialog and exit the process.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.SplashScreen;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public final class Main {
	private final Logger log;
	{ log = Logger.getLogger(getClass()); }

	private CommandLineOptions options;
	private static String appDir;
	private static boolean useCurrentDir;
	static { useCurrentDir = false; }

	/**
	 * The console streams as they were before redirectStreams, so startup errors still reach the
	 * terminal.
	 */
	private PrintStream err;
	private PrintStream out;

	private static void initAppDir() {
		final String appDirEnv = System.getProperty("jp.appdir", "");
		final String homeDir = System.getProperty("jp.home", "");

		if (appDirEnv.isEmpty() && homeDir.isEmpty()) {
			useCurrentDir = true;
			appDir = "./";
		} else {
			boolean otherOs = !BrowserLauncher.isWindows() && !BrowserLauncher.isMac();
			if (otherOs) {
				appDir = homeDir + "/" + ".jetprofilerformysql/";
			} else {
				appDir = appDirEnv + "/" + "Jet Profiler for MySQL/";
			}
		}
	}

	private static void addFileAppender() {
		if (useCurrentDir) {
			return;
		}
		try {
			final RollingFileAppender rfa = new RollingFileAppender(
				new PatternLayout("%d %-5p [%t] %c - %m%n"),
				appDir + "logs/jetprofiler.log",
				true
			);
			rfa.setMaxBackupIndex(1);
			rfa.setMaximumFileSize(5242880);
			final Logger rootLogger = Logger.getRootLogger();
			rootLogger.removeAppender("a1");
			rfa.setName("a1");
			rootLogger.addAppender(rfa);
		} catch (IOException e) {
		}
	}

	public static void start(String[] args) {
		final String appDirEnv = System.getProperty("jp.appdir", "");
		final String homeDir = System.getProperty("jp.home", "");

		// Both properties empty means a run from the working directory with no log file; otherwise
		// non-Windows, non-Mac systems use a hidden folder under jp.home and the others a folder
		// under jp.appdir. appDir always ends in a slash so relative paths can be appended.
		if (appDirEnv.isEmpty() && homeDir.isEmpty()) {
			useCurrentDir = true;
			appDir = "./";
		} else {
			boolean otherOs = !BrowserLauncher.isWindows() && !BrowserLauncher.isMac();
			if (otherOs) {
				appDir = homeDir + "/" + ".jetprofilerformysql/";
			} else {
				appDir = appDirEnv + "/" + "Jet Profiler for MySQL/";
			}
		}

		if (!useCurrentDir) {
			try {
				// Appends to logs/jetprofiler.log under appDir, rolling over at 5242880 bytes (5 ×
				// 1024 × 1024) and keeping one backup. Any root appender named a1 is replaced; if
				// the file cannot be opened the constructor throws before that, so the existing
				// appenders stay.
				final RollingFileAppender rfa = new RollingFileAppender(
					new PatternLayout("%d %-5p [%t] %c - %m%n"),
					appDir + "logs/jetprofiler.log",
					true
				);
				rfa.setMaxBackupIndex(1);
				rfa.setMaximumFileSize(5242880);
				final Logger rootLogger = Logger.getRootLogger();
				rootLogger.removeAppender("a1");
				rfa.setName("a1");
				rootLogger.addAppender(rfa);
			} catch (IOException e) {
			}
		}

		ExceptionHandler.installHandler();
		// initialize's failures are passed to the current thread's uncaught-exception handler,
		// which reaches this default handler unless the thread has its own.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
		SwingUtilities.invokeLater(() -> {
			final Main app = new Main();
			try {
				app.initialize(args);
			} catch (Exception e) {
				Thread.currentThread().getUncaughtExceptionHandler()
					.uncaughtException(Thread.currentThread(), e);
			}
		});
	}

	private static void startSync(String[] args) {
		Main app = new Main();
		try {
			app.initialize(args);
		} catch (Exception e) {
			Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
	}

	private static void startOnEdt(String[] args) {
		SwingUtilities.invokeLater(() -> {
			Main app = new Main();
			try {
				app.initialize(args);
			} catch (Exception e) {
				Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
			}
		});
	}

	private void initialize(String[] args) {
		// Must precede redirectStreams so err keeps the terminal stream used by checkHeadless,
		// parseArgs and setLookAndFeel.
		captureStreams();
		installBugReportAppender();
		setupLocales();
		checkHeadless();
		// Also checks that appDir is writable, so it needs the value start resolved.
		parseArgs(args);
		redirectStreams();
		setLookAndFeel();
		runStartupTasks();
		applyPreferences();
		// Loads the license into LicenseHolder and License.cached, which showSplash, setupSession
		// and showUpgradeNag read, so it must come before them.
		initModel();
		showSplash();
		selectLanguage();
		// A record command forces skipRecovery, so record runs pass false here.
		setupSession(!options.skipRecovery);
		SplashDialog.getInstance();
		ChartsModule.init();
		TablesModule.init();
		ToolbarModule.init();
		MenuModule.init();
		DialogsModule.init();
		ConnectionModule.init();
		RecorderModule.getInstance().start();
		initSubsystem();
		showUpgradeNag();
		// Automated recording needs both the record command and a time-limited license; a record
		// command without one starts like a normal launch with the startup screen.
		if (options.isRecordCommand() && License.cached.isTimeLimited()) {
			showMainFrame();
			RecordingScheduler.startRecording(options);
		} else {
			showMainFrame();
			showStartupScreen();
		}
		log.debug("Init done.");
	}

	private void checkHeadless() {
		if (GraphicsEnvironment.getLocalGraphicsEnvironment().isHeadlessInstance()) {
			err.println("This program requires a graphical environment. No X11 DISPLAY variable was set. Exiting.");
			// Exit code -2 here; the other startup failures in this class exit with -1.
			System.exit(-2);
		}
	}

	private void parseArgs(String[] args) {
		DataPaths.dataDir = appDir;
		// An unwritable workspace and unparsable arguments are both handled the same way: print to
		// the original stderr, show a dialog and exit with -1.
		if (!DataPaths.isDataDirWritable()) {
			String message = "The workspace " + new File(appDir).getAbsolutePath() + " is not writable. Exiting.";
			err.println(message);
			JOptionPane.showMessageDialog(ThreadTimeline.frame, message, "ERROR", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		try {
			options = new CommandLineOptions();
			options.parse(args);
		} catch (IllegalArgumentException e) {
			String message = e.getMessage() + "\n\n"
				+ "Options:\n--skip-recovery - skip recovery of any existing project\nrecord <bookmark> [--duration <secs>] --outfile < file> - automates recording to the given outfile - (Enterprise version)\n";
			err.println(message);
			JOptionPane.showMessageDialog(ThreadTimeline.frame, message, "BAD ARGUMENTS", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
	}

	private static void selectLanguage() {
		if (AppSettings.getLocale(false) == null) {
			// LinkedHashMap keeps the supported-locale order in the choice list; each key is the
			// language's name in that language, such as Deutsch for de_DE.
			final Map<String, Locale> map = new LinkedHashMap<String, Locale>();
			final List<Locale> localeList = Messages.getSupportedLocales();
			for (Locale locale : localeList) {
				map.put(locale.getDisplayLanguage(locale), locale);
			}

			final String s = (String) JOptionPane.showInputDialog(
				ThreadTimeline.frame,
				Messages.getString("dlg.langselect.text"),
				Messages.getString("dlg.langselect.title"),
				JOptionPane.PLAIN_MESSAGE,
				null,
				map.keySet().toArray(),
				Messages.getLocale().getDisplayLanguage(Messages.getLocale())
			);

			// Cancelling returns null, which is not a key, so nothing is stored and the dialog
			// appears again on the next start.
			if (map.containsKey(s)) {
				final Locale locale = map.get(s);
				AppSettings.setLocale(locale);
				Messages.setLocale(locale);
			}
		}
	}

	private static void setupLocales() {
		try {
			// With a null parent, message bundles are searched in the working directory and the
			// bootstrap loader only, not on the application class path.
			Messages.setClassLoader(URLClassLoader.newInstance(new URL[]{new File(".").toURI().toURL()}, null));
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		Messages.setSupportedLocales(Arrays.asList(
			new Locale("en", "US"),
			new Locale("de", "DE"),
			new Locale("es", "ES"),
			new Locale("fr", "FR"),
			new Locale("ja", "JP"),
			new Locale("sv", "SE")
		));

		Messages.setLocale(new Locale("en", "US"));
	}

	private static void applyPreferences() {
		Messages.setLocale(AppSettings.getLocale(true));
	}

	private static void showStartupScreen() {
		ConnectionRequest message = new ConnectionRequest();
		SubscriberRegistrar.publish(message);
	}

	private static void initSubsystem() {
		SchedulerModule.init();
	}

	private static void showUpgradeNag() {
		// Only a non-downgraded license of edition F gets the upgrade dialog; options[2] is the
		// default button.
		if ('F' == License.cached.edition && !LicenseManager.instance.downgraded) {
			final LicenseManager mgr = LicenseManager.instance;
			final Object[] options = new Object[] {Messages.getString("dlg.nagupgrade.skip"), Messages.getString("dlg.nagupgrade.enter"), Messages.getString("dlg.nagupgrade.buynew")};
			int ret = JOptionPane.showOptionDialog(
				ThreadTimeline.frame,
				CommandId.wrapWords(Messages.getString("dlg.nagupgrade.text"), 90),
				Messages.getString("dlg.nagupgrade.title"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				options,
				options[2]
			);
			// ret is the index of the chosen option; closing the dialog gives -1 and, like 0, does
			// nothing. A key entered successfully triggers LicenseManager.shutdown.
			if (ret == 2) {
				BrowserLauncher.openUrl(AppConfig.getBuyUrl());
				if (mgr.enterLicenseKey()) {
					LicenseManager.shutdown();
				}
			} else if (ret == 1 && mgr.enterLicenseKey()) {
				LicenseManager.shutdown();
			}
		} else {
			if ('P' == License.cached.edition || 'B' == License.cached.edition || 'E' == License.cached.edition) {
				if (!License.cached.isPerpetual()) {
					// 30 days in milliseconds is 2,592,000,000, above the int maximum of
					// 2,147,483,647, hence the long literal; a non-perpetual P, B or E license
					// expiring before then gets a reminder.
					if (License.cached.getExpiryDate().before(new Date(System.currentTimeMillis() + (30L*24*60*60*1000)))) {
						LicenseManager.instance.showRenewalReminder();
					}
				}
			}
		}
	}

	private static void closeSplash() {
		final SplashScreen splashScreen = SplashScreen.getSplashScreen();
		// Closing is skipped when no native splash exists or it is already hidden.
		if (splashScreen != null && splashScreen.isVisible()) {
			splashScreen.close();
		}
	}

	private static void runStartupTasks() {
		final AppDatabaseMigrator migrator = new AppDatabaseMigrator();
		try {
			migrator.migrate();
		} catch (Exception e) {
			// Wrapped unchecked so initialize stops here and the failure reaches the
			// uncaught-exception handler.
			throw new RuntimeException(e);
		}
	}

	private static void setupSession(boolean restore) {
		try {
			ProjectManager.findProjectDir(License.cached.isTimeLimited());
			Database.setDataSource(ProjectManager.openDataSource(restore, License.cached));
		} catch (Exception e) {
			// Thrown undeclared when the project slot or its files are held by another instance.
			if (!(e instanceof DatabaseLockedException))
				throw e;
			// Any other exception is rethrown; a locked database ends the process with -1 after a
			// dialog.
			JOptionPane.showMessageDialog(ThreadTimeline.frame, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
	}

	private void redirectStreams() {
		// From here System.err and System.out feed the STDERR logger at WARN and the STDOUT logger
		// at INFO, with autoflush on.
		System.setErr(new PrintStream(new LoggingOutputStream(Logger.getLogger("STDERR"), Level.WARN), true));
		System.setOut(new PrintStream(new LoggingOutputStream(Logger.getLogger("STDOUT"), Level.INFO), true));
		log.info("Starting version " + AppConfig.getVersion());
	}

	private void captureStreams() {
		err = System.err;
		out = System.out;
	}
	
	private static void installBugReportAppender() {
		final BugReportAppender bugReportAppender = new BugReportAppender();
		// The instance is published even when bug reporting is off; it is attached to the root
		// logger only when enabled.
		BugReportAppender.instance = bugReportAppender;
		bugReportAppender.setLayout(new PatternLayout("[%t] %c - %m"));
		if (AppConfig.isBugReportingEnabled()) {
			Logger.getRootLogger().addAppender(bugReportAppender);
		}
	}

	private static void showSplash() {
		URL splashUrl = null;
		final SplashScreen splashScreen = SplashScreen.getSplashScreen();
		if (splashScreen != null) {
			splashUrl = splashScreen.getImageURL();
		}
		// Without a launcher splash image, jetsplash.png in the working directory is given to
		// SplashDialog.
		if (splashUrl == null) {
			try {
				splashUrl = new File(".", "jetsplash.png").toURI().toURL();
			} catch (MalformedURLException e) {
				throw new RuntimeException("Failed to create URL");
			}
		}
		SplashDialog.setSplashUrl(splashUrl);
		if (splashScreen != null) {
			// Paints onto the native splash using the license that initModel stored, so initModel
			// must run first.
			Graphics2D g = splashScreen.createGraphics();
			SplashDialog.paintAbout(g, LicenseHolder.INSTANCE.license);
			splashScreen.update();
		}
	}

	private static void initModel() {
		LicenseManager.instance.loadLicense();
		// The same license object goes into LicenseHolder, License.cached and ContextHolder, and
		// forced is set from AppSettings on that shared object.
		LicenseHolder.INSTANCE.license = LicenseManager.instance.license;
		Uptime.getUptimeSeconds();
		License.cached = LicenseManager.instance.license;
		License.cached.forced = AppSettings.isFreePlus();
		new ContextHolder(LicenseManager.instance.license);
	}

	private static void showMainFrame() {
		MainFrame.getInstance().setVisible(true);
	}

	private void setLookAndFeel() {
		// Tooltips stay up for 10000 ms, that is 10 seconds; a failing look-and-feel change is
		// only reported on the original stderr and the current look remains.
		ToolTipManager.sharedInstance().setDismissDelay(10000);
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			err.println("Failed to set system look and feel " + e);
		}
	}
}

/*
 * Runs the program's main on the main thread while a daemon driver thread finds its windows by
 * polling, presses buttons and menu items and prints what it sees. The driver touches Swing only
 * through onEdt, which blocks until the event thread has run the call, or through invokeLater for
 * presses. Waits poll for up to WAIT_MS, and any throwable in the driver prints driverfailed and
 * halts the JVM with status 3, so a stuck scenario ends the run.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.dorratec.jetprof.app.Application;

/**
 * Runs the program in its own JVM for ShellStartTest, as a user would, and drives its dialogs.
 * Prints "R key=value" lines to the original stdout (the program redirects System.out).
 * Scenario "splashcheck": start, then the splash's licence check. Scenario "app": start, language, about, changelog, enter key, buy, uncaught error, update check,
 * exit. Scenario "badargs": only answers the usage box.
 */
public final class ShellAppDriver {
    /**
     * Set during class initialisation, which ends before Application.main can redirect System.out,
     * so it keeps the stream the parent process reads.
     */
    private static final PrintStream OUT = System.out;
    private static final long WAIT_MS = 30000;

    public static void main(String[] args) throws Exception {
        // The first argument picks the scenario and the rest go to the program unchanged; with no
        // arguments this throws before anything starts.
        String scenario = args[0];
        String[] appArgs = java.util.Arrays.copyOfRange(args, 1, args.length);
        Thread driver = new Thread(() -> {
            try {
                if (scenario.equals("badargs")) {
                    JDialog usage = waitDialog("BAD ARGUMENTS");
                    print("usage", message(usage).replace('\n', ' '));
                    click(usage, "OK");
                } else if (scenario.equals("splashcheck")) {
                    startApp();
                    splashCheck();
                } else {
                    startApp();
                    runJobs();
                }
            } catch (Throwable e) {
                print("driverfailed", e.toString());
                e.printStackTrace(OUT);
                // halt ends the JVM without running shutdown hooks, so the program cannot keep the
                // failed run alive.
                Runtime.getRuntime().halt(3);
            }
        }, "ShellAppDriver");
        driver.setDaemon(true);
        driver.start();
        Application.main(appArgs);
    }

    private static void startApp() throws Exception {
        JDialog language = waitDialog("Language");
        // Prints the language shown before anything is chosen; the dialog must hold a combo box,
        // else get(0) throws.
        print("langpreselected", onEdt(() -> ((JComboBox<?>) find(language, JComboBox.class).get(0)).getSelectedItem()));
        click(language, "OK");
        click(waitDialog("Upgrade"), "Skip");
        JDialog connection = waitDialog("Connection Settings");
        print("connectiondialog", connection.isModal());
        // The main frame is inspected while the connection dialog is still open, so these values
        // describe the window behind it.
        onEdt(() -> {
            print("frame", ThreadTimeline.frame instanceof MainFrame && ThreadTimeline.frame.isVisible());
            print("title", ThreadTimeline.frame.getTitle());
            JMenuBar bar = ThreadTimeline.frame.getJMenuBar();
            List<String> menus = new ArrayList<>();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                menus.add(bar.getMenu(i).getText());
            }
            print("menus", menus);
            print("toolbar", !find(ThreadTimeline.frame, ChartToolBar.class).isEmpty());
            print("statusbar", !find(ThreadTimeline.frame, StatusBar.class).isEmpty());
            List<String> tabs = new ArrayList<>();
            for (JTabbedPane pane : find(ThreadTimeline.frame, JTabbedPane.class)) {
                for (int i = 0; i < pane.getTabCount(); i++) {
                    tabs.add(pane.getTitleAt(i));
                }
            }
            print("tabs", tabs);
            return null;
        });
        click(connection, "Cancel");
        print("locale", AppSettings.getLocale(false));
    }

    /** The splash's licence check, from behind it: a paid licence without owner, built here. */
    private static void splashCheck() throws Exception {
        License paid = new License(7, "", 'P', 0, "Customer", "JPMY", 0, new ArrayList<HostKey>());
        License.cached = paid;
        LicenseHolder.INSTANCE.license = paid;
        // Clears SplashDialog's static instance field by reflection, which works even when the
        // field is not accessible here, before getInstance is called again on the event thread.
        java.lang.reflect.Field instance = SplashDialog.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        onEdt(SplashDialog::getInstance);
        click(waitDialog("Message"), "OK");
        print("exiting", true);
        // If confirming the message ends the JVM within WAIT_MS, stillrunning is never printed, so
        // its absence in the output shows the program exited.
        Thread.sleep(WAIT_MS);
        print("stillrunning", true);
    }

    private static void runJobs() throws Exception {
        print("unjoined", unjoinedEvents());

        menu("Help", "About");
        SplashDialog about = (SplashDialog) waitWindow(w -> w instanceof SplashDialog);
        // A non-empty content pane and a width of at least 618 pixels are what this check accepts
        // as a drawn about box.
        print("about", onEdt(() -> about.getContentPane().getComponentCount() > 0 && about.getWidth() >= 618));
        onEdt(() -> {
            // A synthetic single click at (5, 5) sent straight to the content pane; the next line
            // waits for the box to hide and prints false after WAIT_MS.
            about.getContentPane().dispatchEvent(new MouseEvent(about.getContentPane(), MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, 5, 1, false));
            return null;
        });
        print("aboutclosed", waitUntil(() -> !about.isVisible()));

        menu("Help", "Changelog");
        JDialog changelog = waitDialog("Changelog");
        print("changelog", onEdt(() -> find(changelog, JTextComponent.class).get(0).getText().contains("First version")));
        click(changelog, "OK");

        menu("Help", "Enter license key...");
        JDialog key = waitDialog("Enter license key");
        onEdt(() -> {
            // The typed key is expected to be refused: the next step waits for a dialog titled
            // "Key not accepted".
            find(key, JTextComponent.class).get(0).setText("0123456789abcdef0123456789abcdef01234567");
            return null;
        });
        click(key, "OK");
        JDialog refused = waitDialog("Key not accepted");
        print("keyrefused", message(refused).replace('\n', ' '));
        click(refused, "OK");
        click(waitDialog("Enter license key"), "Cancel");
        // The result is ignored, so the run goes on after WAIT_MS even if the dialog is still
        // open.
        waitUntil(() -> findDialog("Enter license key") == null);
        print("edition", License.cached.edition);
        print("licensefile", new File(DataPaths.getConfigPath(), "licensedata.txt").exists());

        menu("Help", "Buy license");

        // Thrown on the event thread with nothing there to catch it; the step after waits for the
        // program to report it in a dialog titled "Error".
        SwingUtilities.invokeLater(() -> {
            throw new IllegalStateException("shell-test-boom");
        });
        JDialog error = waitDialog("Error");
        print("errorbox", message(error));
        click(error, "OK");

        // Waits for the start-up update check, which SchedulerModule.init runs on a daemon thread
        // and which stores its time only after checkForUpdates returns.
        print("lastcheck", waitUntil(() -> AppSettings.getLastCheckTime() > 0));
        print("updatestatus", UpdateChecker.instance.checkForUpdates());

        // Last, as the new locale also changes the texts of Swing's own dialogs.
        menu("Help", "Language", "Deutsch");
        click(waitDialog("Language changed"), "OK");
        print("localechanged", AppSettings.getLocale(false));

        print("projdir", new File(DataPaths.getDatabasePath(), "proj1").getAbsolutePath());
        print("exiting", true);
        menu("File", "Exit");
        // Same exit test as splashCheck: stillrunning appears only if File > Exit left the JVM
        // running for WAIT_MS.
        Thread.sleep(WAIT_MS);
        print("stillrunning", true);
    }

    /** Events of the menus, toolbar and start-up that no live subscriber takes (after a GC). */
    private static List<String> unjoinedEvents() throws Exception {
        // Lets subscribers that only the bus references be collected, since it holds them weakly;
        // after that a proxy whose proxied subscriber is null counts as gone.
        System.gc();
        // The bus is a static field of SubscriberRegistrar read by reflection; the cast requires
        // it to be a ThreadSafeEventService.
        java.lang.reflect.Field field = SubscriberRegistrar.class.getDeclaredField("bus");
        field.setAccessible(true);
        org.bushe.swing.event.ThreadSafeEventService bus = (org.bushe.swing.event.ThreadSafeEventService) field.get(null);
        List<String> unjoined = new ArrayList<>();
        for (Class<?> type : new Class<?>[] {NullableText.class, ConnectionRequest.class, EditRecordingAction.class,
                ExitAction.class, StopAction.class, ConnectionChangedEvent.class, ExplainAction.class, ChangelogAction.class,
                LineChartSettingsAction.class, DeleteSelectionRequest.class, ShowAboutRequest.class, EnterLicenseRequest.class,
                ExitEvent.class, DataPaths.class, DocumentChangedEvent.class, RunStateEvent.class, ZoomStateEvent.class,
                TimeRangeEvent.class, ChartChangeEvent.class, DataRangeChangedEvent.class, ContextEvent.class,
                BookmarkSelectedEvent.class}) {
            // A type is listed when it has no subscribers or only collected ones; every subscriber
            // must be a ProxySubscriber or the cast throws.
            boolean live = false;
            for (Object subscriber : bus.getSubscribers(type)) {
                live |= ((org.bushe.swing.event.ProxySubscriber) subscriber).getProxiedSubscriber() != null;
            }
            if (!live) {
                unjoined.add(type.getSimpleName());
            }
        }
        return unjoined;
    }

    /**
     * The lock keeps lines printed from the driver and the event thread whole, and flushing each
     * one lets the parent read it even if the JVM is halted right after.
     */
    static void print(String key, Object value) {
        synchronized (OUT) {
            OUT.println("R " + key + "=" + value);
            OUT.flush();
        }
    }

    interface EdtCall<T> {
        T call() throws Exception;
    }

    /**
     * Runs the call on the event thread and waits; a checked or runtime exception is carried back
     * and rethrown here, while an Error arrives wrapped by invokeAndWait. Must not be called on
     * the event thread itself.
     */
    private static <T> T onEdt(EdtCall<T> call) throws Exception {
        Object[] box = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                box[0] = call.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T result = (T) box[0];
        return result;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls every 100 ms on the calling thread for up to WAIT_MS and returns false on timeout
     * instead of throwing; a check that throws ends the wait at once.
     */
    private static boolean waitUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            if (check.ok()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    interface WindowMatch {
        boolean matches(Window w);
    }

    /**
     * Takes the first showing match in the order Window.getWindows lists them, and throws if none
     * appears within WAIT_MS.
     */
    private static Window waitWindow(WindowMatch match) throws Exception {
        Window[] found = new Window[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && match.matches(w)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) {
            throw new IllegalStateException("window not shown");
        }
        return found[0];
    }

    private static JDialog findDialog(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private static JDialog waitDialog(String title) throws Exception {
        try {
            return (JDialog) waitWindow(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
        } catch (IllegalStateException e) {
            throw new IllegalStateException("dialog not shown: " + title);
        }
    }

    private static String message(JDialog dialog) throws Exception {
        // The first option pane in the dialog; a message that is not a string is printed through
        // its toString.
        return onEdt(() -> String.valueOf(find(dialog, JOptionPane.class).get(0).getMessage()));
    }

    /** Presses a button by its text; later so that a modal dialog it opens does not block. */
    private static void click(Container root, String text) throws Exception {
        AbstractButton button = onEdt(() -> {
            for (AbstractButton b : find(root, AbstractButton.class)) {
                if (text.equals(b.getText())) {
                    return b;
                }
            }
            throw new IllegalStateException("no button " + text);
        });
        // Since the press is only queued, it may not have happened when click returns; callers see
        // its outcome by waiting for the next window.
        SwingUtilities.invokeLater(button::doClick);
    }

    private static void menu(String... path) throws Exception {
        JMenuItem item = onEdt(() -> {
            JMenuItem current = null;
            JMenuBar bar = ThreadTimeline.frame.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount() && current == null; i++) {
                if (bar.getMenu(i).getText().equals(path[0])) {
                    current = bar.getMenu(i);
                }
            }
            // Each further name is looked up in the previous match, which must be a JMenu: a plain
            // item midway fails the cast, and an unmatched name leaves null so the next lookup
            // throws. Among equal names the last wins; getItem gives null for separators, which
            // are skipped.
            for (int p = 1; p < path.length; p++) {
                JMenu menu = (JMenu) current;
                current = null;
                for (int i = 0; i < menu.getItemCount(); i++) {
                    JMenuItem candidate = menu.getItem(i);
                    if (candidate != null && path[p].equals(candidate.getText())) {
                        current = candidate;
                    }
                }
            }
            if (current == null) {
                throw new IllegalStateException("no menu item " + String.join(" > ", path));
            }
            return current;
        });
        SwingUtilities.invokeLater(item::doClick);
    }

    /**
     * Depth-first, root before its children, collecting every match instead of stopping at the
     * first.
     */
    private static <T> List<T> find(Component root, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (type.isInstance(root)) {
            result.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                result.addAll(find(child, type));
            }
        }
        return result;
    }
}

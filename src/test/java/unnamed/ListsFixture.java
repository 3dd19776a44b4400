package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Shared set-up of the Lists*Test classes: edition, project data, the chart window and modal dialogs. */
final class ListsFixture {
    /** A whole minute, so the sample and snapshot intervals leave the window unchanged. */
    static final long T0 = 1767261600000L;
    static final DateRange WINDOW = new DateRange(new Date(T0), new Date(T0 + 600000L));
    /** An answer that closes the option pane's window instead of pressing OK. */
    static final String CLOSE = "<close>";

    /** Sets the licence the program reads (Main.initModel fills these three the same way). */
    static License edition(char edition) {
        License license = new License(1, "test", edition, (int) (System.currentTimeMillis() / 1000L) + 86400, "test", "", 1, new ArrayList());
        License.cached = license;
        LicenseHolder.INSTANCE.license = license;
        new ContextHolder(license);
        return license;
    }

    /** A new project (TestProject) with the given edition; a stand-in main window for the busy cursor. */
    static File project(char edition) throws Exception {
        Messages.setLocale(java.util.Locale.US);
        File ws = TestProject.open();
        edition(edition);
        if (ThreadTimeline.frame == null) ThreadTimeline.frame = new javax.swing.JFrame();
        return ws;
    }

    private static com.dorratec.jetprof.domain.cmd.SaveReportCommand reports;

    /** The CSV exporter and the report command, registered once as TablesModule and MenuModule do. */
    static void exporters() {
        if (reports == null) {
            TablesModule.init();
            reports = new com.dorratec.jetprof.domain.cmd.SaveReportCommand();
            SubscriberRegistrar.register(reports);
        }
    }

    /** Saves a bookmark for the test server as the project's connection. */
    static void server() {
        com.dorratec.jetprof.model.app.ConnectionBookmark b = com.dorratec.jetprof.model.app.ConnectionBookmark.createDefault();
        b.name = "lists";
        b.host = TestHosts.DB_HOST;
        b.port = TestHosts.DB_PORT;
        b.username = TestHosts.DB_USER;
        b.passwordEncrypted = new AesCipher().encryptToHex(TestHosts.DB_PASSWORD);
        b.save();
        ProjectProperties.setConnectionName("lists");
    }

    static ProcessListItem item(int second, long thread, String user, String host, String schema, String state, String sql) {
        return new ProcessListItem("Query", new Date(T0 + second * 1000L), host, 3306, sql, schema, state, thread, 2, user);
    }

    /** Stores process-list samples as the recorder's DataStorer does. */
    static void store(List<ProcessListItem> items) {
        List records = new ArrayList();
        for (ProcessListItem item : items) {
            records.add(TrackedQuery.fromRecord(item));
        }
        LogItemWriter.saveAll(records);
    }

    /** Stores one open-tables snapshot as DataStorer.storeOpenTables does. */
    static void openTables(int second, Object... nameAndCount) {
        List batch = new ArrayList();
        for (int i = 0; i < nameAndCount.length; i += 2) {
            TableRef table = (TableRef) TableTable.INSTANCE.getOrInsert(nameAndCount[i]);
            batch.add(new BrowserLauncher(table.id, ((Number) nameAndCount[i + 1]).floatValue(), new Date(T0 + second * 1000L)));
        }
        SnapshotWriter.writeBatches(batch);
    }

    /** Sets the chart window on the event thread; it publishes ContextEvent. */
    static void showWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> RangeModel.INSTANCE.setDataRange(WINDOW));
        SwingUtilities.invokeAndWait(() -> { });
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Runs the action on the event thread and answers each modal dialog it opens, in order: a file
     * chooser gets the given path (null keeps its suggestion) and is approved, an option pane gets
     * the given input and OK (CLOSE closes it). Returns the option panes' messages.
     */
    static List<String> withDialogs(Runnable action, String... answers) throws Exception {
        return withDialogs(action, d -> { }, answers);
    }

    /** As above; any other modal dialog is handed to the inspector on the event thread and then hidden. */
    static List<String> withDialogs(Runnable action, java.util.function.Consumer<JDialog> inspector, String... answers) throws Exception {
        LinkedList<String> queue = new LinkedList<>(Arrays.asList(answers));
        List<String> messages = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                done.set(true);
            }
        });
        long deadline = System.currentTimeMillis() + 30000L;
        List<Window> answered = new ArrayList<>();
        while (!done.get() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (!(w instanceof JDialog) || !w.isShowing() || answered.contains(w)) continue;
                JFileChooser chooser = find(w, JFileChooser.class);
                JOptionPane pane = find(w, JOptionPane.class);
                answered.add(w);
                if (chooser == null && pane == null) {
                    SwingUtilities.invokeLater(() -> {
                        try {
                            inspector.accept((JDialog) w);
                        } catch (Throwable t) {
                            failure.set(t);
                        }
                        w.setVisible(false);
                    });
                    continue;
                }
                String answer = queue.isEmpty() ? null : queue.removeFirst();
                SwingUtilities.invokeLater(() -> {
                    if (chooser != null) {
                        if (answer != null) chooser.setSelectedFile(new File(answer));
                        chooser.approveSelection();
                    } else {
                        Object message = pane.getMessage();
                        JTextArea area = message instanceof Component ? find((Component) message, JTextArea.class) : null;
                        messages.add(area != null ? area.getText() : String.valueOf(message));
                        if (CLOSE.equals(answer)) {
                            w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
                            return;
                        }
                        if (pane.getWantsInput()) pane.setInputValue(answer);
                        pane.setValue(JOptionPane.OK_OPTION);
                    }
                });
            }
        }
        if (!done.get()) throw new AssertionError("dialogs not finished, messages " + messages);
        if (failure.get() != null) throw new AssertionError(failure.get());
        SwingUtilities.invokeAndWait(() -> { });
        return messages;
    }

    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void disposeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    private ListsFixture() {
    }
}

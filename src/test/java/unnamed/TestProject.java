package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * Test helper: a fresh project database in a new temporary workspace, opened the way
 * Main.setupSession opens it (settings store, project slot, schema). Nothing is written into the
 * working directory.
 */
final class TestProject {

    /**
     * Sets License.cached to a free-edition licence, disposes the previous test project's pool, points the workspace at a new temp dir, opens
     * the settings store there and a new project database (no recovery) as the current Database.
     * Returns the workspace.
     */
    static File open() throws Exception {
        // The program always runs with a licence; the free edition is what it has without a key.
        License.cached = new License(0, "test", 'F', 0, "test", "", 1, new ArrayList());
        if (Database.getDataSource() instanceof OnlineGateDataSource
                && ((OnlineGateDataSource) Database.getDataSource()).delegate instanceof JdbcConnectionPool) {
            ((JdbcConnectionPool) ((OnlineGateDataSource) Database.getDataSource()).delegate).dispose();
        }
        File ws = Files.createTempDirectory("jp-test").toFile();
        DataPaths.dataDir = ws.getAbsolutePath();
        DataPaths.isDataDirWritable();
        DataStore store = DataStore.getInstance();
        store.setFile(new File(DataPaths.getDatabasePath(), "app.ds"));
        store.setAutoFlush(true);
        store.setUpgrader(new BookmarkMigration());
        store.open();
        Database.flushCaches();
        ProjectManager.findProjectDir(true);
        onEdt(() -> {
            Database.setDataSource(ProjectManager.openDataSource(false, License.cached));
            return null;
        });
        return ws;
    }

    /**
     * Runs the call on the event thread, as the program runs its project and file jobs (foxtrot
     * workers may be started only from there), and hands back its result or exception.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause() instanceof RuntimeException && e.getCause().getCause() instanceof Exception
                    ? e.getCause().getCause() : e.getCause();
            if (t instanceof Exception) {
                throw (Exception) t;
            }
            throw (Error) t;
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    private TestProject() {
    }

    /**
     * Answers the modal dialogs shown while it is open (on the event thread, every 50 ms): a
     * JOptionPane gets {@link #option} and its message is recorded in {@link #messages}; a file
     * chooser gets {@link #file} and is approved. Close it at the end of the test.
     */
    static final class Answerer implements AutoCloseable {
        final List<String> messages = Collections.synchronizedList(new ArrayList<>());
        volatile Object option = JOptionPane.OK_OPTION;
        volatile File file;
        private final Set<Object> done = Collections.newSetFromMap(new IdentityHashMap<>());
        private final Timer timer = new Timer(50, e -> scan());

        Answerer() {
            timer.start();
        }

        private void scan() {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    answer(((JDialog) w).getContentPane());
                }
            }
        }

        private void answer(Component c) {
            if (c instanceof JOptionPane && done.add(c)) {
                messages.add(String.valueOf(((JOptionPane) c).getMessage()));
                ((JOptionPane) c).setValue(option);
            } else if (c instanceof JFileChooser && done.add(c)) {
                ((JFileChooser) c).setSelectedFile(file);
                ((JFileChooser) c).approveSelection();
            } else if (c instanceof Container) {
                for (Component child : ((Container) c).getComponents()) {
                    answer(child);
                }
            }
        }

        @Override
        public void close() {
            timer.stop();
        }
    }
}

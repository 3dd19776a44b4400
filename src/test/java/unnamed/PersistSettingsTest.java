/*
 * Runs the app data store through simulated restarts in a fresh data directory for each test.
 * start closes the store and reruns the app database migration on the Swing event thread, as a new
 * launch would. Values written before one start must read back after the next. A legacy page-store
 * database with target_* keys must turn into settings and a bookmark once, and its file must be
 * deleted.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.Test;

import com.dorratec.jetprof.model.app.ConnectionBookmark;
import com.dorratec.jetprof.persist.app.ConfItem;
import com.dorratec.util.datastore.Meta;

/**
 * Settings and bookmarks survive a restart; the legacy app database and its target_* keys are
 * migrated once.
 */
public class PersistSettingsTest {

    private static void start() throws Exception {
        // Closing before migrating means every value read afterwards has to come from what was
        // persisted.
        DataStore.getInstance().close();
        TestProject.onEdt(() -> {
            new AppDatabaseMigrator().migrate();
            return null;
        });
    }

    private static void newWorkspace() throws Exception {
        DataPaths.dataDir = Files.createTempDirectory("jp-settings").toFile().getAbsolutePath();
        // The result is ignored; the call is made for its work on the new directory, which
        // PersistStartTest shows can create db and .conf.
        DataPaths.isDataDirWritable();
    }

    @Test
    public void settingsAndBookmarksSurviveARestart() throws Exception {
        newWorkspace();
        start();
        AppSettings.setSampleIntervalMillis(1234);
        ConnectionBookmark bookmark = new ConnectionBookmark();
        bookmark.name = "prod";
        bookmark.host = "127.0.0.1";
        bookmark.port = 13306;
        bookmark.useSsh = true;
        bookmark.useSsl = ConnectionBookmark.SSL_UNVERIFIED;
        bookmark.save();

        start();
        assertEquals(1234, AppSettings.getSampleIntervalMillis());
        ConnectionBookmark read = ConnectionBookmark.find("prod");
        assertEquals("127.0.0.1", read.host);
        assertEquals(13306, read.port);
        assertTrue(read.useSsh);
        // sshPort and sslKeyFile were never set, so these checks pin their defaults after a round
        // trip: 22 and null.
        assertEquals(22, read.sshPort);
        assertEquals(ConnectionBookmark.SSL_UNVERIFIED, read.useSsl);
        assertNull(read.sslKeyFile);
    }

    @Test
    public void legacyAppDatabaseIsMigratedOnce() throws Exception {
        newWorkspace();
        File legacy = new File(DataPaths.getDatabasePath(), "app");
        // MV_STORE=FALSE makes H2 write the older page-store format, whose file ends in .h2.db;
        // the migration must find that file and remove it.
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + legacy + ";MV_STORE=FALSE", "sa", "magic");
                Statement s = c.createStatement()) {
            s.execute("CREATE TABLE configuration (name VARCHAR PRIMARY KEY, value VARCHAR)");
            // The A suffix on each target_ key names the bookmark the keys become. The '1' must
            // read back as useSsh true, and the text '3307' as the int port 3307.
            s.execute("INSERT INTO configuration VALUES ('file_chooser_dir', '/legacy'), ('target_hostA', 'db.local'),"
                    + " ('target_portA', '3307'), ('target_usernameA', 'bob'), ('target_use_sshA', '1')");
        }
        assertTrue(new File(legacy + ".h2.db").exists());

        start();
        assertFalse(new File(legacy + ".h2.db").exists());
        assertEquals("/legacy", AppSettings.getFileChooserDir());
        ConnectionBookmark a = ConnectionBookmark.find("A");
        assertEquals("db.local", a.host);
        assertEquals(3307, a.port);
        assertEquals("bob", a.username);
        assertTrue(a.useSsh);
        assertEquals(22, a.sshPort);
        for (ConfItem item : (List<ConfItem>) ConfItem.findAll()) {
            assertFalse(item.key, item.key.startsWith("target_"));
        }
        assertEquals("2", Meta.find("version").value);

        // Deleting the migrated bookmark and starting again shows that the migration does not run
        // twice. The legacy file is gone, so A stays deleted while the migrated file chooser dir
        // remains.
        a.delete();
        start();
        assertNull(ConnectionBookmark.find("A"));
        assertEquals("/legacy", AppSettings.getFileChooserDir());
    }
}

/*
 * Covers startup against the per-project lock files under the database path. A second JVM, run
 * from a generated single-file Java source, holds proj1/dir.lock the way a running instance would.
 * findProjectDir must then refuse a licence that is not time-limited and move a time-limited one
 * on to proj2, where openDataSource creates the schema. tearDown ends that JVM so its lock is
 * released.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Start: the project slot is locked, a second free instance is refused, a time-limited one gets
 * the next slot, and the project database is created with the schema.
 */
public class PersistStartTest {
    /**
     * The child JVM holding the lock; it stays null in tests that never call
     * holdLockInOtherProcess.
     */
    private Process holder;

    @After
    public void tearDown() throws Exception {
        if (holder != null) {
            holder.destroy();
            // Waits up to 10 s for the process to end, so its lock is gone before the next test
            // starts.
            holder.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void secondInstanceIsRefusedUnlessTimeLimited() throws Exception {
        File ws = Files.createTempDirectory("jp-start").toFile();
        DataPaths.dataDir = ws.getAbsolutePath();
        holdLockInOtherProcess(new File(DataPaths.getDatabasePath(), "proj1/dir.lock"));

        // findProjectDir is given isTimeLimited from each licence; with this F licence it must hit
        // the held proj1 lock and throw DatabaseLockedException.
        License.cached = new License(1, "test", 'F', 0, "test", "", 1, new ArrayList());
        try {
            ProjectManager.findProjectDir(License.cached.isTimeLimited());
            fail("a second free instance must be refused");
        } catch (Exception e) {
            assertTrue(e instanceof DatabaseLockedException);
        }

        License.cached = new License(1, "test", 'E', 0, "test", "", 1, new ArrayList());
        // The E licence must be given the next slot, proj2, instead of failing.
        ProjectManager.findProjectDir(License.cached.isTimeLimited());
        Database.setDataSource(TestProject.onEdt(() -> ProjectManager.openDataSource(false, License.cached)));
        assertTrue(new File(DataPaths.getDatabasePath(), "proj2/dir.lock").exists());
        assertTrue(new File(DataPaths.getDatabasePath(), "proj2/proj.mv.db").exists());
        JdbcTemplate db = Database.createRunner();
        assertEquals(1, db.queryForInt("SELECT version FROM _version"));
        assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM custom_item WHERE name = 'Slow_queries_running'"));
        assertTrue(Database.getStatusVarEnabledDao().getEnabledStatusVars().size() > 30);
        // The new project's sample interval is taken from the app settings; it is compared as text
        // because the property value is read back as a string.
        assertEquals(String.valueOf(AppSettings.getSampleIntervalMillis()),
                db.queryForObject("SELECT value FROM project_property WHERE name = 'sample_interval_millis'"));
        License.cached = null;
    }

    @Test
    public void workspaceCheckWithoutADataDirUsesTheWorkingDirectory() {
        File db = new File("db"), conf = new File(".conf");
        // The check may create db and .conf in the working directory, so only the ones that were
        // not there before are deleted afterwards.
        boolean hadDb = db.exists(), hadConf = conf.exists();
        DataPaths.dataDir = null;
        try {
            assertTrue(DataPaths.isDataDirWritable());
        } finally {
            if (!hadDb) db.delete();
            if (!hadConf) conf.delete();
        }
    }

    /** Locks the file from another JVM, as a running instance holds its slot. */
    private void holdLockInOtherProcess(File lockFile) throws Exception {
        lockFile.getParentFile().mkdirs();
        File src = new File(Files.createTempDirectory("jp-locker").toFile(), "Locker.java");
        // FileChannel locks are held for the whole JVM, so the holder must be another process. The
        // child exits with 1 if tryLock fails, prints locked once it has the lock, and then blocks
        // on System.in, keeping the lock until it is destroyed.
        Files.write(src.toPath(), ("public class Locker { public static void main(String[] a) throws Exception {"
                + " java.nio.channels.FileChannel c = new java.io.RandomAccessFile(a[0], \"rw\").getChannel();"
                + " if (c.tryLock() == null) System.exit(1); System.out.println(\"locked\"); System.out.flush();"
                + " System.in.read(); } }").getBytes());
        String java = System.getProperty("java.home") + "/bin/java";
        // The java launcher runs the single .java source directly, with the lock path as its only
        // argument.
        holder = new ProcessBuilder(java, src.getAbsolutePath(), lockFile.getAbsolutePath()).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(holder.getInputStream()));
        // Reading the first line waits until the child holds the lock; if the child exits instead,
        // readLine returns null and the assertion fails.
        assertEquals("locked", out.readLine());
    }
}

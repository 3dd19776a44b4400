/*
 * Drives ProjectManager open, save and save-as on the event thread. The license is set directly in
 * License.cached, and file choices and messages go through TestProject.Answerer. Teardown resets
 * the license, the project file and the active flag. After a save the test adds data and then
 * reopens the file, which shows that reopening restores what was saved.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * File › Open / Save / Save As: refused in the free edition; from behind the check a project is
 * written as a .jpp backup and opens again with the same data; a file that is not a project is
 * reported as invalid and not kept; a failed save leaves the database usable.
 */
public class PersistOpenSaveTest {

    @After
    public void tearDown() {
        License.cached = null;
        AppStatus.setFile(null);
        AppStatus.setActive(false);
    }

    @Test
    public void saveIsRefusedInTheFreeEdition() throws Exception {
        TestProject.open();
        License.cached = new License(1, "test", 'F', 0, "test", "", 1, new ArrayList());
        try (TestProject.Answerer answerer = new TestProject.Answerer()) {
            // Both calls return false; two messages are recorded, the second being the
            // not-supported error.
            assertFalse(TestProject.onEdt(ProjectManager::save));
            assertFalse(TestProject.onEdt(ProjectManager::saveAs));
            assertEquals(2, answerer.messages.size());
            assertEquals(Messages.getString("err.savenotsupported.text"), answerer.messages.get(1));
        }
    }

    @Test
    public void savedProjectOpensAgainWithTheSameData() throws Exception {
        TestProject.open();
        License.cached = new License(1, "test", 'P', 0, "test", "", 1, new ArrayList());
        File dir = Files.createTempDirectory("jp-save").toFile();
        JdbcTemplate db = Database.createRunner();
        HostTable.INSTANCE.getOrInsert("db1.example");
        // A fractional value checks that numbers survive the backup and reopen.
        db.update("INSERT INTO custom_item_value (custom_item_id, value, created) VALUES (1, ?, ?)", 2.5, new java.util.Date(1000));
        AppStatus.setActive(true);

        File saved = new File(dir, "snapshot.jpp");
        try (TestProject.Answerer answerer = new TestProject.Answerer()) {
            // Chosen without extension; saveAs writes snapshot.jpp and makes it the current file.
            answerer.file = new File(dir, "snapshot");
            assertTrue(TestProject.onEdt(ProjectManager::saveAs));
        }
        assertTrue(saved.isFile());
        assertEquals(saved, AppStatus.getFile());
        // A successful save clears the active flag.
        assertFalse(AppStatus.isActive());

        // Added after the save, so a host count of 1 after reopening shows the data came from the
        // file.
        HostTable.INSTANCE.getOrInsert("added.after.save");
        try (TestProject.Answerer answerer = new TestProject.Answerer()) {
            answerer.file = saved;
            TestProject.onEdt(() -> {
                ProjectManager.openProject();
                return null;
            });
            assertTrue(answerer.messages.isEmpty());
        }
        assertEquals(saved, AppStatus.getFile());
        assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM host"));
        assertNotNull(HostTable.INSTANCE.getByKey("db1.example"));
        assertEquals(2.5, ((Number) db.queryForObject("SELECT value FROM custom_item_value")).doubleValue(), 0);
    }

    @Test
    public void fileThatIsNoProjectIsReportedAndNotKept() throws Exception {
        TestProject.open();
        File notes = new File(Files.createTempDirectory("jp-open").toFile(), "notes.jpp");
        Files.write(notes.toPath(), "not a project".getBytes());
        try (TestProject.Answerer answerer = new TestProject.Answerer()) {
            answerer.file = notes;
            TestProject.onEdt(() -> {
                ProjectManager.openProject();
                return null;
            });
            assertEquals(1, answerer.messages.size());
            assertEquals(Messages.format("err.openerror.text", notes.getAbsolutePath()) + "\n"
                    + Messages.getString("err.fileinvalid.text"), answerer.messages.get(0));
        }
        // The rejected file is not kept as the current file, and the schema stays at version 1.
        assertNull(AppStatus.getFile());
        assertEquals(1, Database.createRunner().queryForInt("SELECT version FROM _version"));
    }

    @Test
    public void failedSaveLeavesTheDatabaseOnline() throws Exception {
        TestProject.open();
        License.cached = new License(1, "test", 'P', 0, "test", "", 1, new ArrayList());
        // A directory passes the writable check, but BACKUP TO can't write to it.
        AppStatus.setFile(Files.createTempDirectory("jp-badsave").toFile());
        // The save must throw a RuntimeException for the directory path.
        try {
            TestProject.onEdt(ProjectManager::save);
            fail("the backup must fail");
        } catch (RuntimeException expected) {
        }
        // The query runs on another thread with a 10 s limit, so a blocked database fails the test
        // with a timeout instead of hanging it.
        Integer one = CompletableFuture.supplyAsync(() -> Database.createRunner().queryForInt("SELECT 1"))
                .get(10, TimeUnit.SECONDS);
        assertEquals(1, one.intValue());
    }
}

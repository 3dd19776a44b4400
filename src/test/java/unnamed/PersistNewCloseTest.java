/*
 * Runs File › Close twice on the event thread, once under a free license and once under a
 * professional one. Each time a host row is inserted and the project marked active.
 * TestProject.Answerer records the messages shown and supplies the answers. Teardown clears the
 * cached license and the active flag.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

/**
 * File › New / Close: the save prompt comes only when the edition is not free and the project is
 * unsaved; the project is wiped to a fresh schema.
 */
public class PersistNewCloseTest {

    @After
    public void tearDown() {
        License.cached = null;
        AppStatus.setActive(false);
    }

    @Test
    public void closeWipesTheProjectAndPromptsOnlyWhenNotFree() throws Exception {
        TestProject.open();
        JdbcTemplate db = Database.createRunner();

        License.cached = new License(1, "test", 'F', 0, "test", "", 1, new ArrayList());
        db.update("INSERT INTO host (name) VALUES (?)", "h1");
        AppStatus.setActive(true);
        try (TestProject.Answerer answerer = new TestProject.Answerer()) {
            // Free edition: close succeeds with no message shown.
            assertTrue(TestProject.onEdt(ProjectManager::closeProject));
            assertTrue(answerer.messages.isEmpty());
        }
        assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM host"));
        // The wiped project is back at schema version 1 with no file set.
        assertEquals(1, db.queryForInt("SELECT version FROM _version"));
        assertFalse(AppStatus.isActive());
        assertNull(AppStatus.getFile());

        License.cached = new License(1, "test", 'P', 0, "test", "", 1, new ArrayList());
        db.update("INSERT INTO host (name) VALUES (?)", "h2");
        AppStatus.setActive(true);
        try (TestProject.Answerer answerer = new TestProject.Answerer()) {
            // Answering No to the save prompt lets the close go on without saving.
            answerer.option = JOptionPane.NO_OPTION;
            assertTrue(TestProject.onEdt(ProjectManager::closeProject));
            assertEquals(1, answerer.messages.size());
            assertEquals(Messages.format("dlg.saveload.savechanges.text", Messages.getString("general.untitled")),
                    answerer.messages.get(0));
        }
        assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM host"));
    }
}

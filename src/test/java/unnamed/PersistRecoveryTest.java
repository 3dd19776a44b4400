package unnamed;

import static org.junit.Assert.*;

import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.Test;

/**
 * Crash recovery: the working files a killed run left behind are reopened at the next start with
 * the "recovery" message, unless recovery is skipped.
 */
public class PersistRecoveryTest {

    @Test
    public void leftoverProjectIsRecoveredUnlessSkipped() throws Exception {
        TestProject.open();
        Database.createRunner().update("INSERT INTO host (name) VALUES (?)", "left-behind");
        // The run dies: its pool goes away, the working files stay.
        ((JdbcConnectionPool) ((OnlineGateDataSource) Database.getDataSource()).delegate).dispose();

        try (TestProject.Answerer answerer = new TestProject.Answerer()) {
            Database.setDataSource(TestProject.onEdt(() -> ProjectManager.openDataSource(true, License.cached)));
            assertEquals(1, answerer.messages.size());
            assertEquals(Messages.getString("dlg.saveload.recoveryok.text"), answerer.messages.get(0));
        }
        assertEquals(1, Database.createRunner().queryForInt("SELECT COUNT(*) FROM host WHERE name = ?", "left-behind"));
        ((JdbcConnectionPool) ((OnlineGateDataSource) Database.getDataSource()).delegate).dispose();

        // --skip-recovery: the leftovers are wiped and a fresh project is created.
        try (TestProject.Answerer answerer = new TestProject.Answerer()) {
            Database.setDataSource(TestProject.onEdt(() -> ProjectManager.openDataSource(false, License.cached)));
            assertTrue(answerer.messages.isEmpty());
        }
        assertEquals(0, Database.createRunner().queryForInt("SELECT COUNT(*) FROM host"));
        assertEquals(1, Database.createRunner().queryForInt("SELECT version FROM _version"));
    }
}

/*
 * Checks the persistence rules the stores build on, against a project from TestProject.open or a
 * fresh H2 pool in a temp directory. Entity tables must give back the same id for the same key,
 * whether the row is found through the cache or, for long text, through its hash. Inserts must
 * return their generated key, and the schema upgrader must stop at its last script. The app data
 * store must hand out copies.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Date;

import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.Test;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

/** The rules the stores rest on: entity lookups, generated keys, the schema version loop, copies. */
public class PersistRulesTest {

    @Test
    public void entityCacheFindsInsertsOnceAndMapsRows() throws Exception {
        TestProject.open();
        // Nothing is stored yet, so the lookup returns null and inserts nothing.
        assertNull(CommandDao.INSTANCE.getByKey("Query"));
        CommandEntry query = (CommandEntry) CommandDao.INSTANCE.getOrInsert("Query");
        // A second getOrInsert with the same key must find the first row, and the count below must
        // stay at one.
        assertEquals(query.id, ((CommandEntry) CommandDao.INSTANCE.getOrInsert("Query")).id);
        assertEquals(1, Database.createRunner().queryForInt("SELECT COUNT(*) FROM command"));
        // Flushing the caches makes fetchById map the row read back from the table instead of
        // returning the cached entry.
        Database.flushCaches();
        assertEquals("Query", ((CommandEntry) CommandDao.INSTANCE.fetchById(query.id)).name);

        // Too long to be cached: found again through its CRC32 hash.
        String longSql = "SELECT " + "x, ".repeat(400) + "1";
        // longSql is 7 + 400 × 3 + 1 = 1208 characters long.
        QueryText handle = (QueryText) QueryTable.INSTANCE.getOrInsert(longSql);
        assertEquals(handle.id.value, ((QueryText) QueryTable.INSTANCE.getOrInsert(longSql)).id.value);
        assertEquals(1, Database.createRunner().queryForInt("SELECT COUNT(*) FROM query"));
    }

    @Test
    public void getAllListsRowsBeyondTheCacheSize() throws Exception {
        TestProject.open();
        // The bound is inclusive, so s0 through s100 make 101 rows. They are inserted by plain
        // SQL, so none passes through SchemaTable, and getAll must still return every one.
        for (int i = 0; i <= 100; i++) {
            Database.createRunner().update("INSERT INTO schema_ (name) VALUES (?)", "s" + i);
        }
        assertEquals(101, SchemaTable.INSTANCE.getAll().size());
    }

    @Test
    public void insertsReturnTheGeneratedKey() throws Exception {
        TestProject.open();
        QueryExampleDao examples = Database.getQueryExamples();
        QueryEntry fast = new QueryEntry(null, new QueryId(7), new SchemaId(3), "SELECT 1", 10, null, new Date(), null);
        QueryEntry slow = new QueryEntry(null, new QueryId(7), new SchemaId(3), "SELECT 2", 20, null, new Date(), null);
        // In an empty table the generated keys come out as 1 and then 2. The later use of fast.id
        // and slow.id relies on each insert also writing its key back into the entry.
        assertEquals(1, examples.insertQueryExample(fast).value.intValue());
        assertEquals(2, examples.insertQueryExample(slow).value.intValue());
        assertEquals("SELECT 1", examples.findById(fast.id, true).text);
        // Both examples share query 7 and schema 3, so findSlowest must choose the one holding 20
        // over the one holding 10.
        assertEquals(slow.id, examples.findSlowest(new QueryId(7), new SchemaId(3)).id);
    }

    @Test
    public void schemaUpgradeStopsAtTheLastScriptAndReportsAMissingVersion() throws Exception {
        File dir = Files.createTempDirectory("jp-schema").toFile();
        JdbcConnectionPool pool = ConnectionPoolFactory.createPool(dir, "proj");
        try {
            SchemaUpgrader upgrader = new SchemaUpgrader("PROJ", "PUBLIC", "res/db/upgrades/proj/", pool);
            // A new database has no version yet and reports 0. One upgrade brings it to 1, and a
            // second upgrade finds no further script and leaves it at 1.
            assertEquals(0, upgrader.getVersion());
            upgrader.upgrade();
            assertEquals(1, upgrader.getVersion());
            upgrader.upgrade();
            assertEquals(1, upgrader.getVersion());

            // With its row deleted, the version table still exists but is empty, and getVersion
            // must throw SQLException.
            new JdbcTemplate(pool).update("DELETE FROM _version");
            try {
                upgrader.getVersion();
                fail("a version table without a row must be reported");
            } catch (SQLException expected) {
            }
        } finally {
            pool.dispose();
        }
    }

    @Test
    public void storeHandsOutCopiesThatCountOnlyOnceSaved() throws Exception {
        DataStore store = DataStore.getInstance();
        // The singleton is closed first so it can be pointed at a new file and given the bookmark
        // migration before it is opened again.
        store.close();
        store.setFile(new File(Files.createTempDirectory("jp-store").toFile(), "app.ds"));
        store.setUpgrader(new BookmarkMigration());
        store.open();
        ConnectionBookmark bookmark = new ConnectionBookmark();
        bookmark.name = "b";
        bookmark.host = "h";
        bookmark.save();
        // find returns a copy, so changing its host without save is lost and a fresh find still
        // reads h.
        ConnectionBookmark.find("b").host = "edited";
        assertEquals("h", ConnectionBookmark.find("b").host);
        ConnectionBookmark.deleteAll();
        assertTrue(ConnectionBookmark.findAll().isEmpty());
    }
}

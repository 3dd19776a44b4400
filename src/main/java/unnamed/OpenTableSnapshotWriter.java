/*
 * Writes BrowserLauncher entries to open_table_snapshot, following the same pattern as the
 * log_item writer. saveAll collects up to 50 entries per chunk, and insertBatch sends each chunk
 * as one multi-row INSERT of the table id, open count and timestamp. For example, 75 entries give
 * two statements of 50 and 25 rows. truncate empties the table and restarts the id counter at 1,
 * and deleteBetween removes the rows whose created time falls in a range, both ends included.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

public final class OpenTableSnapshotWriter {

    private DataSource dataSource;
    private static final int BATCH_SIZE = 50;

    private OpenTableSnapshotWriter() {
    }

    private static void saveAll(List batch) {
        List queue = new ArrayList();
        for (Iterator iter = batch.iterator(); iter.hasNext(); ) {
            BrowserLauncher entry = (BrowserLauncher) iter.next();
            queue.add(entry);

            if (queue.size() == BATCH_SIZE) {
                insertBatch(queue);
                queue.clear();
            }
        }

        if (queue.size() > 0) {
            insertBatch(queue);
        }
    }

    private static void insertBatch(List batch) {
        StringBuilder sb = new StringBuilder();
        List args = new ArrayList();

        sb.append("INSERT INTO open_table_snapshot (table_id, open_count, created) VALUES ");
        boolean first = true;
        for (Iterator iter = batch.iterator(); iter.hasNext(); ) {
            BrowserLauncher entry = (BrowserLauncher) iter.next();

            if (!first) {
                sb.append(", ");
            }
            first = false;
            // Three placeholders per entry, so a full batch binds 150 parameters in the order
            // table_id, open_count, created.
            sb.append("(?, ?, ?)");
            args.add(entry.table.tableId);
            // Bound as a Float, matching the scale field type.
            args.add(Float.valueOf(entry.openCount));
            args.add(entry.timestamp);
        }

        String sql = sb.toString();

        JdbcTemplate jt = Database.createRunner();
        jt.update(sql, args.toArray());
    }

    private static void truncate() {
        JdbcTemplate jt = Database.createRunner();
        jt.update("TRUNCATE TABLE open_table_snapshot");
        jt.update("ALTER TABLE open_table_snapshot ALTER COLUMN id RESTART WITH 1");
    }

    private static void deleteBetween(DateRange range) {
        JdbcTemplate jt = Database.createRunner();
        jt.update("DELETE FROM open_table_snapshot WHERE created BETWEEN ? AND ?", range.start, range.end);
    }
}

/*
 * Writes TrackedQuery entries to log_item. saveAll splits the list into chunks of up to 50
 * entries, and insertBatch turns each chunk into one multi-row INSERT with its arguments flattened
 * in column order. Every statement gets a new runner from Database.createRunner. Example: 120
 * entries produce three statements of 50, 50 and 20 rows, and an empty list produces none.
 * truncate and deleteBetween clear the whole table or the rows in a date range.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

public final class LogItemWriter {

    private DataSource dataSource;

    private static final int BATCH_SIZE = 50;

    private LogItemWriter() {
    }

    private void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Saves all entries in batches of 50.
     * @param batch list of entries to be saved in a batch
     */
    public static void saveAll(List batch) {
        List chunk = new ArrayList();
        for (Iterator iter = batch.iterator(); iter.hasNext(); ) {
            TrackedQuery entry = (TrackedQuery) iter.next();
            chunk.add(entry);

            if (chunk.size() == BATCH_SIZE) {
                insertBatch(chunk);
                // Clearing is enough because insertBatch has finished with the chunk by the time
                // it returns, so the same list is reused for the next group.
                chunk.clear();
            }
        }

        if (chunk.size() > 0) {
            insertBatch(chunk);
        }
    }

    /**
     * Inserts the given entries with a single multi-row INSERT statement.
     * @param batch list of entries to be inserted
     */
    private static void insertBatch(List batch) {

        StringBuilder sb = new StringBuilder();
        List args = new ArrayList();

        sb.append("INSERT INTO log_item (thread_id, user_id, host_id, port, schema_id, command_id, time, state_id, query_id, created) VALUES ");
        boolean first = true;
        for (Iterator iter = batch.iterator(); iter.hasNext(); ) {
            TrackedQuery entry = (TrackedQuery) iter.next();

            if (!first) {
                sb.append(", ");
            }
            first = false;
            // Each row adds 10 placeholders, so a full batch binds 500 parameters.
            sb.append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // The arguments must be added in the column order named in the INSERT, ten per entry.
            // A change to one list without the other binds values to the wrong columns.
            args.add(Long.valueOf(entry.threadId));
            args.add(entry.userId.value);
            args.add(entry.hostId.value);
            args.add(Integer.valueOf(entry.port));
            args.add(entry.schemaId.value);
            args.add(entry.commandRef.value);
            args.add(Integer.valueOf(entry.time));
            args.add(entry.stateRef.value);
            args.add(entry.queryId.value);
            args.add(entry.eventDate);
        }

        String sql = sb.toString();

        JdbcTemplate jt = Database.createRunner();
        jt.update(sql, args.toArray());
    }

    private static void truncate() {
        JdbcTemplate jt = Database.createRunner();
        jt.update("TRUNCATE TABLE log_item");
        // Restarts the identity counter after the truncate, so the next row inserted gets
        // log_item_id 1.
        jt.update("ALTER TABLE log_item ALTER COLUMN log_item_id RESTART WITH 1");
    }

    private static void deleteBetween(DateRange range) {
        JdbcTemplate jt = Database.createRunner();
        // BETWEEN includes both ends, so rows created exactly at range.start or range.end are
        // deleted.
        jt.update("DELETE FROM log_item WHERE created BETWEEN ? AND ?", range.start, range.end);
    }

}

/*
 * Static helpers for the slow_query table, each using a new runner from Database.createRunner. One
 * inserts a SlowQueryEntry, one empties the table and restarts its id at 1, and one deletes rows
 * whose start_time lies within a DateRange, both ends included.
 */
package unnamed;

public final class SlowQueryDao2
{
    private SlowQueryDao2() {}

    private static void insertSlowQuery(final SlowQueryEntry rec) {
        final JdbcTemplate jdbcTemplate = Database.createRunner();
        // slow_query_id is bound as NULL; the other five values follow the column list in order.
        jdbcTemplate.update("INSERT INTO slow_query (slow_query_id, query_example_id, start_time, millis, thread_id, longest_state_id) VALUES (NULL, ?, ?, ?, ?, ?)", rec.example.value, rec.startTime, rec.millis, rec.threadId, rec.longestState.value);
    }

    private static void resetTable() {
        final JdbcTemplate jdbcTemplate = Database.createRunner();
        jdbcTemplate.update("TRUNCATE TABLE slow_query");
        jdbcTemplate.update("ALTER TABLE slow_query ALTER COLUMN slow_query_id RESTART WITH 1");
    }

    private static void deleteByTimeRange(final DateRange range) {
        Database.createRunner().update("DELETE FROM slow_query WHERE start_time BETWEEN ? AND ?", range.start, range.end);
    }
}

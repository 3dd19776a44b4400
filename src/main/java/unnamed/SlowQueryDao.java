/*
 * Inserts, truncates and deletes rows of the slow_query table through a runner from Database, and
 * wraps an integer id with equality by value.
 */
package unnamed;

public class SlowQueryDao {
   private Integer value;

   private SlowQueryDao(int value) {
      this.value = value;
   }

   @Override
   public final int hashCode() {
      return value.hashCode();
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (getClass() != o.getClass()) return false;
      SlowQueryDao other = (SlowQueryDao) o;
      return value.equals(other.value);
   }

   private SlowQueryDao() {
   }

   private static void insertSlowQuery(SlowQueryEntry record) {
      // Passing NULL for slow_query_id lets the database assign the key. The example and
      // longestState fields must be non-null, because their value fields are read.
      Database.createRunner().update("INSERT INTO slow_query (slow_query_id, query_example_id, start_time, " +
              "millis, thread_id, longest_state_id) VALUES (NULL, ?, ?, ?, ?, ?)",
              record.example.value,
              record.startTime,
              record.millis,
              record.threadId,
              record.longestState.value);
   }

   private static void clearSlowQueries() {
      // Truncating empties the table, and the restart makes the next generated id 1 again.
      JdbcTemplate runner;
      (runner = Database.createRunner()).update("TRUNCATE TABLE slow_query");
      /* Restart the slow query identifier sequence. */
      runner.update("ALTER TABLE slow_query ALTER COLUMN slow_query_id RESTART WITH 1");
   }

   private static void deleteByTimeRange(DateRange range) {
      // BETWEEN includes both ends, so rows that start exactly at range.start or range.end are
      // deleted too.
      Database.createRunner().update("DELETE FROM slow_query WHERE start_time BETWEEN ? AND ?",
              range.start,
              range.end);
   }
}

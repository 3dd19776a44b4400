/*
 * Holds a query text and an occurrence count, which parse reads from a "text:count" string. Static
 * helpers write to the slow_query table through a JdbcTemplate from Database.createRunner:
 * inserting one entry, truncating the table, or deleting a date range.
 */
package unnamed;

public final class QueryExample {
   
   private String text;
   private int count;
   
   private QueryExample( String text, int count)
   {
      this.text=text;
      this.count=count;
   }   
   
   /**
    * For "SELECT 1:5" the text is "SELECT 1" and the count is 5. Without a colon the count is 0.
    * With more than one colon, parts has more than two entries, so the count stays 0 and the text
    * keeps only what precedes the first colon. A non-numeric count throws NumberFormatException.
    */
   private static QueryExample parse(String text) {
      String[] parts=text.split(":");
      int count = 0;
      String query = parts[0];
      
      if( parts.length==2) {
      count = Integer.parseInt( parts[1]);      
      }
      return new QueryExample( query, count);
   }
   
   private QueryExample()
   {
   }
   
   private static void insertSlowQuery(SlowQueryEntry slow) {
      
      JdbcTemplate runner = Database.createRunner();
      // Passing NULL for slow_query_id lets the database assign the id. The parameters follow the
      // order of the column list.
      runner.update("INSERT INTO slow_query (slow_query_id, query_example_id, start_time, millis, thread_id, longest_state_id) VALUES (NULL, ?, ?, ?, ?, ?)", slow.example.value, slow.startTime, slow.millis, slow.threadId, slow.longestState.value);      
   }

   private static void truncateSlowQueries() 
   {
      JdbcTemplate runner = Database.createRunner();
      
      runner.update("TRUNCATE TABLE slow_query");
      // Restarts the id sequence so rows inserted after truncation are numbered from 1 again.
      runner.update("ALTER TABLE slow_query ALTER COLUMN slow_query_id RESTART WITH 1");
   }      
   
   private static void deleteBetween(DateRange range) {
      JdbcTemplate runner = Database.createRunner();
      // BETWEEN includes both range.start and range.end.
      runner.update("DELETE FROM slow_query WHERE start_time BETWEEN ? AND ?", range.start, range.end);
   }   
}

package unnamed;

import java.util.Date;

/**
 * One slow-query row, holding the values `SlowQueryDao.insertSlowQuery` writes. `example` and
 * `longestState` must be non-null for that insert.
 */
public final class SlowQueryEntry {
   /**
    * The example of this query, as stored in the database.
    */
   public QueryExampleId example;

   /**
    * The date and time the query started.
    */
   public Date startTime;

   /**
    * The elapsed time in milliseconds.
    */
   public long millis;

   /**
    * The thread ID.
    */
   public long threadId;

   /**
    * The state the query spent most time in.
    */
   public StateId longestState;

   private StateId getLongestState() {
      return longestState;
   }

   private void setLongestState(StateId longestState) {
      this.longestState = longestState;
   }

   /**
    * Elapsed time, not an end time; the end is `startTime` plus `millis`.
    */
   private long getMillis() {
      return millis;
   }

   private void setMillis(long millis) {
      this.millis = millis;
   }

   private Date getStartTime() {
      return startTime;
   }

   private void setStartTime(Date startTime) {
      this.startTime = startTime;
   }

   private long getThreadId() {
      return threadId;
   }

   private void setThreadId(long threadId) {
      this.threadId = threadId;
   }

   private void setExample(QueryExampleId example) {
      this.example = example;
   }

   private QueryExampleId getExample() {
      return example;
   }
}

/*
 * Mutable status record for a recording: elapsed seconds, covered date range, current phase, and
 * the times of the last skipped poll and last rejection. Private static helpers convert between
 * whole seconds and Date, and format milliseconds as an optional day prefix followed by hh:mm:ss.
 */
package unnamed;

import java.util.Date;

public final class RecordingProgress {
      
    public Integer elapsedSeconds;
    public DateRange range;
    public RecordingPhase state;
    public Date lastSkippedPoll;
    public Date lastRejection;
    
    public RecordingProgress() 
    {
    }
    
    public RecordingProgress(Integer elapsedSeconds, DateRange range, RecordingPhase state, Date lastSkippedPoll, Date lastRejection) 
    {
      this.elapsedSeconds=elapsedSeconds;
      this.range=range;
      this.state=state;
      this.lastSkippedPoll=lastSkippedPoll;
      this.lastRejection=lastRejection;
    }
    
   private RecordingPhase getState() {
      return state;
   }   
   
   private Integer getElapsedSeconds() {
      return elapsedSeconds;
   }   
   
   private DateRange getRange() {
      return range;
   }
   
   private Date getLastSkippedPoll() {
      return lastSkippedPoll;
   }
   
   private Date getLastRejection() {
      return lastRejection;
   }   
    
   private static Date secondsToDate(int seconds) {
      // The 1000L literal makes the multiplication long, so large second counts do not overflow
      // int.
      long millis = seconds*1000L;
      return new Date(millis);
   }
   
   private static int dateToSeconds(Date date) {
      long millis = date.getTime();
      // Sub-second milliseconds are dropped, and the cast to int overflows for dates beyond
      // Integer.MAX_VALUE seconds.
      return (int)(millis/1000L);
   }
   
   /**
    * For 90061000 ms: days=1, so the one-day message is added, then hours 25%24=1, minutes
    * 1501%60=1, seconds 90061%60=1, giving the message followed directly by "01:01:01". Each field
    * below 10 gets a leading zero.
    */
   private static String formatDuration(long millis) {
      StringBuilder builder = new StringBuilder();      
      long days=millis/(1000L*60*60*24);
      
      if (days>1) {
         builder.append( Messages.format("comp.date.manydays", days));
      } else if (days==1) {
         builder.append( Messages.format("comp.date.oneday", days));
      }
     
      long hours=(millis/(1000L*60*60))%24;
      if (hours<10) builder.append("0");
      builder.append(hours);
      
      builder.append(":");
      long minutes=(millis/(1000L*60))%60;
      
      if (minutes<10) builder.append("0");
      builder.append(minutes);
      
      builder.append(":");
      long seconds=(millis/(1000L))%60;
      
      if (seconds<10) builder.append("0");
      builder.append(seconds);
      
      return builder.toString();      
   }
}

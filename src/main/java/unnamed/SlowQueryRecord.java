package unnamed;

import java.util.Date;

public final class SlowQueryRecord {
      
    public Integer id;
    public DateRange range;
    public RecordingPhase state;
    public Date start;
    public Date end;
    
    public SlowQueryRecord() 
    {
    }
    
    public SlowQueryRecord(Integer id, DateRange range, RecordingPhase state, Date start, Date end) 
    {
      this.id=id;
      this.range=range;
      this.state=state;
      this.start=start;
      this.end=end;
    }
    
   private RecordingPhase getState() {
      return state;
   }   
   
   private Integer getId() {
      return id;
   }   
   
   private DateRange getRange() {
      return range;
   }
   
   private Date getStart() {
      return start;
   }
   
   private Date getEnd() {
      return end;
   }   
    
   private static Date secondsToDate(int seconds) {
      // The 1000L operand widens the product to long before multiplying, so large second counts do
      // not overflow int.
      long millis = seconds*1000L;
      return new Date(millis);
   }
   
   private static int dateToSeconds(Date date) {
      long millis = date.getTime();
      // Truncates milliseconds toward zero. The result must fit in int seconds.
      return (int)(millis/1000L);
   }
   
   /**
    * Formats as an optional day prefix followed by zero-padded hh:mm:ss. For example, 3723000 ms
    * gives "01:02:03". One extra day adds the one-day message in front.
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

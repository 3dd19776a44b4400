/*
 * Immutable snapshot of one process-list row: thread, user, host, port, schema, command, time,
 * state and info. Static counters track how many items exist and roughly how much memory their
 * info strings use. Each constructor call raises both counters, and finalization lowers them by
 * the same amounts.
 */
package unnamed;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProcessListItem {

   public final String host, schema, command, info, state, user;
   public final Date created;
   public final int time,port;
   
   public final long threadId;
   
   /**
    * Shared by all instances and atomic, so construction and finalization on different threads
    * update them without losing counts.
    */
   public static final AtomicInteger liveCount = new AtomicInteger(0), liveBytes = new AtomicInteger(0);
   /**
    * Remembers exactly what this item added to liveBytes, so finalize subtracts the same amount.
    */
   private final transient AtomicInteger bytes = new AtomicInteger(0);
   
  
   public ProcessListItem(String command, Date created, String host, int port, String info, String schema, String state, long threadId, int time, String user) 
   {        
      this.command=command;
      this.created=created;
      this.host=host;
      this.info=info;
      this.port=port;
      this.schema=schema;
      this.state=state;
      this.threadId=threadId;
      this.time=time;
      this.user=user;
      
      liveCount.incrementAndGet();
      // Counts two bytes per char of info; a 40-char info adds 80. info must be non-null here.
      bytes.addAndGet(this.info.length()<<1);
      liveBytes.addAndGet(this.info.length()<<1);
   }
   
   /**
    * Removes this item from the live item count and live byte total
    */
   @Override
   protected final void finalize() throws Throwable
   {
      // Runs only when the garbage collector finalizes the item, so the totals lag behind items
      // that are already unreachable.
      liveBytes.addAndGet(-bytes.get());
      liveCount.decrementAndGet();
      super.finalize();
   }

   @Override
   public final String toString()
   {
      StringBuilder builder = new StringBuilder();
      builder.append("ProcessListItem{");
      builder.append("threadId=").append(threadId).append(", ");
      builder.append("user=").append(user).append(", ");
      builder.append("host=").append(host).append(", ");        
      builder.append("port=").append(port).append(", ");
      builder.append("schema=").append(schema).append(", ");
      builder.append("command=").append(command).append(", ");
      builder.append("time=").append(time).append(", ");
      builder.append("state=").append(state).append(", ");
      builder.append("info=").append(info).append(", ");
      builder.append("created=").append(created);
      builder.append("}");
      return builder.toString();
   }
}

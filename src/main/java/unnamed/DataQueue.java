/*
 * Bounded buffer between the collectors that call the add methods and the LogDaemon thread that
 * drains the three queues through the poll methods. Every add and poll adjusts one shared
 * estimated byte count. Each add first runs checkThreshold, which switches rejection on above
 * maxBytes and back off below half of it. While rejecting, adds are counted as discarded instead
 * of queued. The single instance is shared, and reset empties everything.
 */
package unnamed;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public final class DataQueue {
   private final Logger logger;
   private Queue         processQueue;
   private Queue         tableQueue;
   private Queue         itemQueue;
   /**
    * Estimated bytes currently queued across all three queues, the sum of the size estimates of
    * the queued elements.
    */
   private AtomicInteger queuedBytes;
   private int           maxBytes;
   /**
    * Read by RecordingWorker to report rejections; volatile so that thread sees changes made by
    * the adding threads.
    */
   public volatile boolean rejecting;
   private int           discardedCount;
   private long          lastRejectLog;
   public static final DataQueue instance = new DataQueue();

   private DataQueue() {
      super();

      this.logger = Logger.getLogger(this.getClass());

      // 10485760 bytes; rejection starts above this and ends below 5242880.
      this.maxBytes = 10485760;
      this.rejecting = false;
      this.lastRejectLog = 0L;

      this.reset();
   }

   private boolean isRejecting() {
      return this.rejecting;
   }

   private void setMaxBytes( final int val) {
      this.maxBytes = val;
   }

   /**
    * Replaces the queues rather than clearing them, so anything still queued is dropped and the
    * byte count restarts at zero.
    */
   public final void reset() {
      this.processQueue = new ConcurrentLinkedQueue();
      this.tableQueue = new ConcurrentLinkedQueue();
      this.itemQueue = new ConcurrentLinkedQueue();
      this.queuedBytes = new AtomicInteger(0);
      this.rejecting = false;
      this.discardedCount = 0;
      this.lastRejectLog = 0;
   }

   public final void addProcess( final ProcessListItem process) {
      // The threshold is checked against the count before this element, so the add that pushes the
      // total past maxBytes is still queued and the next one is discarded.
      this.checkThreshold();
      if (this.rejecting) {
         ++this.discardedCount;
      } else {
         this.queuedBytes.addAndGet( sizeOfProcess( process));
         this.processQueue.offer( process);
      }
   }

   /**
    * Hysteresis: rejection stops only once the count drops below half the limit. It is
    * re-evaluated only on an add, so draining alone does not clear the flag. While rejecting, the
    * info line is logged at most once per 5000 ms.
    */
   private void checkThreshold( ) {
      if (this.rejecting) {
         if (this.queuedBytes.get() < this.maxBytes / 2) {
            this.rejecting = false;
            this.logger.warn( "Storing data again. Threw away " + this.discardedCount + " samples.");
            this.discardedCount = 0;
         }
         if (System.currentTimeMillis() - this.lastRejectLog > 5000L) {
            this.lastRejectLog = System.currentTimeMillis();
            this.logger.info( "Rejecting data, queued " + this.queuedBytes.get() + " bytes");
         }
      } else if (this.queuedBytes.get() > this.maxBytes) {
         this.rejecting = true;
         this.logger.warn( "Can't store data fast enough, will have to start rejecting data. Try a bigger polling interval.");
         this.discardedCount = 0;
      }
   }

   /**
    * Rough size estimate; for example, info of 50 characters gives 300 + 100 = 400. A null process
    * counts as 0, which lets pollProcess subtract the result of polling an empty queue.
    */
   private static int sizeOfProcess( final ProcessListItem process) {
      if (process == null) {
         return 0;
      }
      return 300 + (process.info.length() << 1);
   }

   public final ProcessListItem pollProcess() {
      final ProcessListItem process;

      process = (ProcessListItem) this.processQueue.poll();
      // The size is recomputed from the polled element, so it equals what addProcess added as long
      // as the element is unchanged.
      this.queuedBytes.addAndGet( -sizeOfProcess( process));

      return process;
   }

   public final void addTable( final OpenTableSnapshotData table) {
      this.checkThreshold();
      if (this.rejecting) {
         ++this.discardedCount;
      } else {
         this.queuedBytes.addAndGet( sizeOfTable( table));
         this.tableQueue.offer( table);
      }
   }

   public final OpenTableSnapshotData pollTable() {
      final OpenTableSnapshotData table;

      table = (OpenTableSnapshotData) this.tableQueue.poll();
      this.queuedBytes.addAndGet( -sizeOfTable( table));

      return table;
   }

   private static int sizeOfTable( final OpenTableSnapshotData table) {
      if (table == null) {
         return 0;
      }
      // For example, 3 rows give 100 + 300 = 400.
      return 100 + table.rows.size() * 100;
   }

   public final void addItem( final ItemValuePairData item) {
      this.checkThreshold();
      if (this.rejecting) {
         ++this.discardedCount;
      } else {
         this.queuedBytes.addAndGet( sizeOfItem( item));
         this.itemQueue.offer( item);
      }
   }

   private static int sizeOfItem( final ItemValuePairData item) {
      if (item == null) {
         return 0;
      }
      // For example, 2 values and 1 label give 200 + 200 + 100 = 500.
      return 200 + item.values.size() * 100 + item.labels.size() * 100;
   }

   public final ItemValuePairData pollItem() {
      final ItemValuePairData item;

      item = (ItemValuePairData) this.itemQueue.poll();
      this.queuedBytes.addAndGet( -sizeOfItem( item));

      return item;
   }
}

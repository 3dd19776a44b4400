/*
 * Base for threads that drain DataQueue every 250 ms, hand the drained data to the subclass store
 * methods and then flush. run counts startedLatch down once running and stoppedLatch down when
 * finished, so both latches must be set before the thread starts. stop only clears the running
 * flag. The loop notices it after the current sleep, drains once more, flushes and calls onStop.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public abstract class LogDaemon implements Runnable {
    protected Logger         logger;
    private static final long pollIntervalMillis;
    /**
     * Volatile so a stop from another thread ends the loop.
     */
    private volatile boolean running;
    public CountDownLatch    startedLatch;
    public CountDownLatch    stoppedLatch;

    static {
        pollIntervalMillis = 250L;
    }

    public LogDaemon() {
        super();
        this.logger = Logger.getLogger( this.getClass());
        this.running = false;
    }

    private void setRunning( final boolean running) {
        if (this.running != running) {
            this.running = running;
        }
    }

    public void onStart() {}

    @Override
    public void run() {
        // A second run on an already running daemon returns at once, without touching either
        // latch.
        if (this.running) {
            return;
        }

        this.logger.info( "Starting");
        this.setRunning( true);
        this.startedLatch.countDown();

        try {
            this.drainUntilStopped();
        } finally {
            // Counted down last, after onStop(), so anyone waiting on the latch sees the cleanup
            // already done. Also after an exception, which leaves the daemon startable again.
            this.setRunning( false);
            this.stoppedLatch.countDown();
        }
    }

    private void drainUntilStopped() {
         while (this.running) {
            try {
               Thread.sleep(pollIntervalMillis);
            } catch (final InterruptedException e) {
               this.logger.info("Interrupted, stopping");
               this.stop();
               continue;
            }

            this.drainQueues();
            this.flush();
         }
        // This final drain stores anything queued before the stop was seen.
        this.drainQueues();
        this.flush();
        this.onStop( );
        this.logger.info( "Stopped.");
    }

    protected void onStop ( ) { }

    /**
     * Processes are passed as one list per drain, even when empty, and before tables and items, so
     * data a subclass prepares in storeProcessList can be used by the item calls of the same
     * drain.
     */
    private void drainQueues( ) {
        this.logger.debug( "Processing queues");
        final List<ProcessListItem> list = new ArrayList<ProcessListItem>();

        for (ProcessListItem item; ( item = DataQueue.instance.pollProcess())!= null; ) {
           list.add( item);
        }

        this.storeProcessList( list);

        for (OpenTableSnapshotData item; ( item = DataQueue.instance.pollTable())!= null; ) {
           this.storeOpenTables( item);
        }
        for (ItemValuePairData item; ( item = DataQueue.instance.pollItem())!= null; ) {
           this.storeItemValues( item);
        }
    }

    protected abstract void storeProcessList( List processList);

    protected abstract void storeOpenTables( OpenTableSnapshotData openTables);

    protected abstract void storeItemValues( ItemValuePairData itemValues);

    protected abstract void flush( );

    /**
     * Returns at once; the thread may still run for up to one poll interval plus a final drain.
     */
    public final void stop( ) {
        if (!this.running) {
            return;
        }
        this.setRunning( false);
    }

    private boolean isRunning( ) {
        return this.running;
    }

    private void setStartedLatch( final CountDownLatch startedLatch) {
        this.startedLatch = startedLatch;
    }

    private void setStoppedLatch( final CountDownLatch stoppedLatch) {
        this.stoppedLatch = stoppedLatch;
    }
}

/*
 * Single entry point the UI uses to start and stop a recording. start creates a fresh
 * StatusMonitor and hands it, with this recorder, to a RecordingWorker whose background thread
 * reads the settings and the two intervals from here. stop only raises that worker's stop flag,
 * and both methods are synchronized on the instance.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

public final class LogRecorder {
   public final AtomicReference currentMonitor;
   public ConnectionProfile settings;
   public long sampleInterval;
   public long snapshotInterval;
   final Logger logger;
   /**
    * Set by RecordingWorker when it starts the daemon threads.
    */
   Thread loggerThread;
   Thread flushThread;
   private RecordingWorker worker;
   public static final LogRecorder instance = new LogRecorder();

   private LogRecorder() {
      super();
      this.currentMonitor = new AtomicReference();
      this.logger = Logger.getLogger(this.getClass());
   }

   private void setSettings(final ConnectionProfile value) {
      this.settings = value;
   }

   private void setSampleInterval( final long sampleInterval) {
      this.sampleInterval = sampleInterval;
   }

   private void setSnapshotInterval( final long snapshotInterval) {
      this.snapshotInterval = snapshotInterval;
   }

   public final synchronized void start() {
      final StatusMonitor   monitor;

      monitor = new StatusMonitor();
      // Stored before the phase check, so currentMonitor changes even when a recording is already
      // running and start returns.
      this.currentMonitor.set(monitor);

      if (!RecordingState.getState().equals(RecordingPhase.IDLE)) {
         return;
      }

      RecordingState.setState(RecordingPhase.STARTING);
      RecordingState.setElapsedSeconds(0);
      RecordingState.setRecordedRange(DateRange.EMPTY);

      this.worker = new RecordingWorker(this, monitor);
      this.worker.execute();
   }

   public final synchronized void stop() {
      // A stop during STARTING is kept: the worker ends as soon as the threads have started.
      // Clearing worker makes a repeated stop a no-op.
      if ((RecordingState.getState().equals( RecordingPhase.RECORDING) || RecordingState.getState().equals( RecordingPhase.STARTING)) && this.worker != null) {
         this.worker.stopRequested = true;
         this.worker = null;
      }
   }
}

/*
 * Runs one recording as a SwingWorker. doInBackground tests the connection, starts the monitor and
 * DataStorer daemon threads, then loops publishing progress until stopRequested is set. After that
 * it cancels the monitor, stops the storer and waits for both threads to finish. process applies
 * the published progress to RecordingState on the event thread and tunes how often the loop
 * publishes, while done resets RecordingState and reports a failed connection test. Two shared
 * latches, each counted from two, tie the daemon threads to this worker at start and at stop.
 */
package unnamed;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

final class RecordingWorker extends SwingWorker {
	/**
	 * Target gap in ms between progress publications, adapted in process from how long applying an
	 * update took.
	 */
	private volatile long pollDelay;
    /**
     * True while process runs on the event thread; the background loop skips publishing meanwhile
     * so updates do not pile up.
     */
    private volatile boolean updating;
    /**
     * Set once process has seen STOPPING; later batches are ignored so they cannot overwrite that
     * state.
     */
    private volatile boolean stopping;
    /**
     * Set by LogRecorder.stop from another thread; volatile so the loops here see it.
     */
    volatile boolean stopRequested;
    private final StatusMonitor monitor;
    private LogRecorder          recorder;
    private CountDownLatch       stopLatch;

    public RecordingWorker( final LogRecorder recorder, final StatusMonitor monitor) {
        super();
        this.stopping = false;
        this.recorder = recorder;
        this.monitor = monitor;
    }

    private void requestStop() {
        this.stopRequested = true;
    }

    @Override
    protected final Void doInBackground() throws ConnectionFailedException {
        final DriverDataSource ds;
        final CountDownLatch startLatch;

        // These statics must be set before the daemon threads start. The snapshot interval also
        // serves as the storer's sample modulus.
        StatusMonitor.sampleInterval = this.recorder.sampleInterval;
        StatusMonitor.snapshotInterval = this.recorder.snapshotInterval;
        DataStorer.instance.sampleModulus = this.recorder.snapshotInterval;

        // A throwaway data source used only for the test and always closed. An SQLException
        // becomes a ConnectionFailedException, which done turns into a dialog.
        ds = ConnectionFactory.buildConnection( this.recorder.settings, null);
        try {
           ConnectionTester.testConnection( ds, this.recorder.settings);
        } catch (final SQLException e) {
           throw new ConnectionFailedException( e.getMessage(), e);
        } finally {
           ds.closeConnection();
        }

        this.monitor.settings = this.recorder.settings;
        // Resets the storer's state on this thread, before its daemon thread exists.
        DataStorer.instance.onStart();

        // Each latch counts 2, one count expected from each daemon thread, so the awaits return
        // only after both have started or both have finished.
        startLatch = new CountDownLatch(2);
        this.stopLatch = new CountDownLatch(2);
        this.monitor.startLatch = startLatch;
        this.monitor.stopLatch = this.stopLatch;
        DataStorer.instance.startedLatch = startLatch;
        DataStorer.instance.stoppedLatch = this.stopLatch;

        this.recorder.loggerThread = new Thread( this.monitor, "Logger Daemon");
        this.recorder.loggerThread.start( );

        this.recorder.flushThread = new Thread( DataStorer.instance, "Flush Thread");
        this.recorder.flushThread.start( );

        try {
           // An interrupt ends the wait early, and recording continues anyway.
           startLatch.await();
        } catch (final InterruptedException e) {
           this.recorder.logger.info( "Interruped " + e.getMessage(), e);
        }

        this.updating = false;
        this.pollDelay = 100;
        Date lastRejection = null;
        // The first publication moves the UI to RECORDING once both threads are running.
        this.publish(new RecordingProgress( null, null, RecordingPhase.RECORDING, null, null));

        while (!this.stopRequested) {
           try {
              this.sleepWhileRunning( 100);
              // Once the queue has been seen rejecting data, lastRejection keeps that time for the
              // rest of the recording. It is never reset to null.
              if (DataQueue.instance.rejecting) {
                 lastRejection = new Date();
              }
              if (!this.updating) {
                 // Together with the 100 ms sleep above, publications come about every
                 // max(pollDelay, 101) ms; with pollDelay 300 that is 100 + 200.
                 this.sleepWhileRunning( Math.max( this.pollDelay - 100, 1));

                 // seconds since the monitor started, only while it is active
                 // Gives 0 unless the monitor is RUNNING, RECOVERING or CANCELED. For example, 90
                 // 500 ms after startTime gives 90.
                 final int elapsedSeconds = !monitor.state.equals( ConnectionState.RUNNING)
                       && !monitor.state.equals( ConnectionState.RECOVERING)
                       && !monitor.state.equals( ConnectionState.CANCELED) ? 0
                       : (int) ((System.currentTimeMillis() - monitor.startTime) / 1000L);

                 this.publish( new RecordingProgress(
                       Integer.valueOf( elapsedSeconds), DataStorer.instance.recordedRange, RecordingPhase.RECORDING, this.monitor.lastSkippedPollDate, lastRejection));
              }
           } catch (InterruptedException e) {
              this.recorder.logger.info( "interrupted - " + e.getMessage(), e);
           }
        }
        // STOPPING is published before waiting, so the UI leaves RECORDING while the threads
        // finish.
        this.publish(new RecordingProgress(null, null, RecordingPhase.STOPPING, null, null));
        // Only an active monitor is cancelled; other states are left as they are.
        if (ConnectionState.RUNNING.equals( this.monitor.state) || ConnectionState.RECOVERING.equals( this.monitor.state)
              || ConnectionState.STARTING.equals( this.monitor.state)) {
           this.monitor.setState( ConnectionState.CANCELED);
        }
        DataStorer.instance.stop();

        try {
           // Returns once both daemon threads have counted the stop latch down, which for the
           // storer comes after its final drain.
           this.stopLatch.await();
        } catch (InterruptedException e) {
           this.recorder.logger.info("Interrupted " + e.getMessage(), e);
        }

        this.recorder.logger.info( "Latch wait complete.");
        return null;
    }

    /**
     * Sleeps in slices of at most 100 ms and checks stopRequested before each, so a stop is seen
     * within about 100 ms; 250 ms runs as 100, 100 and 50.
     */
    private void sleepWhileRunning( long millis) throws InterruptedException {
       while ( millis > 0 && !this.stopRequested) {
          final long n = Math.min( 100L, millis);
          Thread.sleep( n);
          millis -= n;
       }
    }

    /**
     * Same setup steps as the start of doInBackground, ending with the reset of updating and
     * pollDelay.
     */
    private void startDaemons() throws ConnectionFailedException {
        final DriverDataSource ds;
        final CountDownLatch startLatch;

        StatusMonitor.sampleInterval = this.recorder.sampleInterval;
        StatusMonitor.snapshotInterval = this.recorder.snapshotInterval;
        DataStorer.instance.sampleModulus = this.recorder.snapshotInterval;

        ds = ConnectionFactory.buildConnection( this.recorder.settings, null);
        try {
           ConnectionTester.testConnection( ds, this.recorder.settings);
        } catch (final SQLException e) {
           throw new ConnectionFailedException( e.getMessage(), e);
        } finally {
           ds.closeConnection();
        }

        this.monitor.settings = this.recorder.settings;
        DataStorer.instance.onStart();

        startLatch = new CountDownLatch(2);
        this.stopLatch = new CountDownLatch(2);
        this.monitor.startLatch = startLatch;
        this.monitor.stopLatch = this.stopLatch;
        DataStorer.instance.startedLatch = startLatch;
        DataStorer.instance.stoppedLatch = this.stopLatch;

        this.recorder.loggerThread = new Thread( this.monitor, "Logger Daemon");
        this.recorder.loggerThread.start( );

        this.recorder.flushThread = new Thread( DataStorer.instance, "Flush Thread");
        this.recorder.flushThread.start( );

        try {
           startLatch.await();
        } catch (final InterruptedException e) {
           this.recorder.logger.info( "Interruped " + e.getMessage(), e);
        }

        this.updating = false;
        this.pollDelay = 100;
    }

    /**
     * Same shutdown steps as the end of doInBackground, without publishing STOPPING.
     */
    private void shutdownDaemons() {
        if (ConnectionState.RUNNING.equals( this.monitor.state) || ConnectionState.RECOVERING.equals( this.monitor.state)
              || ConnectionState.STARTING.equals( this.monitor.state)) {
           this.monitor.setState( ConnectionState.CANCELED);
        }
        DataStorer.instance.stop();

        try {
           this.stopLatch.await();
        } catch (InterruptedException e) {
           this.recorder.logger.info("Interrupted " + e.getMessage(), e);
        }

        this.recorder.logger.info( "Latch wait complete.");
    }

    @Override
    protected final void done( ) {
        // Runs on the event thread after doInBackground ends for any reason, so RecordingState
        // goes back to IDLE whether recording stopped or failed.
        RecordingState.setState(RecordingPhase.IDLE);
        RecordingState.setElapsedSeconds(0);
        RecordingState.setRecordedRange(DateRange.EMPTY);
        try {
           // get rethrows a failure of doInBackground wrapped in ExecutionException.
           this.get();
        } catch (InterruptedException e) {
           this.recorder.logger.info( "Interrupted - " + e.getMessage(), e);
        } catch (ExecutionException e) {
           final String[]                           options;
           final Throwable cause;
           final String message;
           final int choice;

           cause = e.getCause();

           if (cause instanceof ConnectionFailedException) {
              message = String.valueOf(Messages.getString("dlg.connecterror.text")) + "\n" + cause.getMessage();

              options = new String[] { Messages.getString("dlg.connecterror.cancel"),
                                                                   Messages.getString("dlg.connecterror.viewsettings") };

              choice = JOptionPane.showOptionDialog( ThreadTimeline.frame, message, Messages.getString("dlg.connecterror.title"),
                                                                             JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[1]);

              // Index 1 is the second option, the settings button, which is also the default.
              if (choice == 1) {
                 SubscriberRegistrar.publish(new ConnectionRequest());
              }
           } else if (cause instanceof RuntimeException) {
              throw (RuntimeException) cause;
           } else {
              throw new RuntimeException( "Unexpected error during logging - " + cause.getMessage(), cause);
           }
        }
    }

    @Override
    protected final void process( final List records) {
        if (this.stopping) {
            return;
        }

        // A STOPPING record anywhere in the batch wins over the records around it.
        for ( final RecordingProgress record : (List<RecordingProgress>) records) {
            if (RecordingPhase.STOPPING.equals(record.state)) {
                this.stopping = true;
                RecordingState.setState(record.state);
                return;
            }
        }
        this.updating = true;

        final long startMillis;

        startMillis = System.currentTimeMillis();

        // Publications are coalesced, so only the newest record is applied; its null fields leave
        // the matching state unchanged.
        final RecordingProgress last = (RecordingProgress) records.get(records.size() - 1);

        if (last.range != null) {
           RecordingState.setRecordedRange(last.range);
        }
        if (last.elapsedSeconds != null) {
           RecordingState.setElapsedSeconds( last.elapsedSeconds.intValue());
        }
        if (last.state != null) {
            RecordingState.setState(last.state);
        }

        // The last skipped poll feeds the slow-polling warning and the last rejection the
        // rejection warning; ChartController.updateStatus reads both.
        RecordingState.setSlowPollTime( last.lastSkippedPoll);
        RecordingState.setRejectionTime( last.lastRejection);

        final long n = System.currentTimeMillis() - startMillis;

        if (n > 100) {
            this.recorder.logger.debug("Slow model update, took " + n + " ms");
        }

        // Integer weighted mean of twice the old delay and five times the measured time, over 3.
        // With pollDelay 100, 20 ms gives (200 + 100) / 3 = 100 and 80 ms gives 200, while 0 ms
        // gives 66 and keeps shrinking.
        this.pollDelay = ((this.pollDelay << 1) + n * 5L) / 3L;
        this.updating = false;
    }
}

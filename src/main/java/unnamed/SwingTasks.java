package unnamed;

import foxtrot.Task;
import foxtrot.Worker;

import java.lang.reflect.InvocationTargetException;
import java.util.function.Supplier;

import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Utilities for handling swing threading issues.
 */
public class SwingTasks {

    /**
     * Logger instance.
     */
    private static final Logger log = Logger.getLogger( SwingTasks.class );

    /**
     * Runs the given action inside the swing EDT.
     *
     * @param runnable the action.
     */
    public static void invokeOnEdt( Runnable runnable ) {
        // invokeAndWait throws an Error if called on the EDT itself. An interrupt is logged at
        // debug level and the thread's interrupt flag is set again, so the caller can tell that
        // the action may not have run. An exception from the action is rethrown unchecked, with
        // its cause kept.
        try {
            SwingUtilities.invokeAndWait( runnable );
        } catch ( InterruptedException e1 ) {
            log.debug( "interrupted exception " + e1.getMessage(), e1 );
            Thread.currentThread().interrupt();
        } catch ( InvocationTargetException e ) {
            final Throwable cause = e.getCause();
            throw new RuntimeException( "Exception in swing task - " + cause.getMessage(), cause );
        }
    }

    /**
     * Worker.post blocks the caller until the task finishes on a worker thread; the task's result
     * is returned.
     */
    @SuppressWarnings("unchecked")
    public static <T> T runInWorker( ResultProducer<T> callback ) throws Exception {
        return (T) Worker.post( new CallbackTask( callback ) );
    }

    public static Object runInWorkerWithBusy( RootPaneContainer parent, Task task ) throws Exception {
        // The grab sits inside try, so the finally release runs even if the grab or the task
        // throws.
        try {
            GlassPane.grab( parent );
            return Worker.post( task );
        } finally {
            GlassPane.release( parent );
        }
    }

    /**
     * Runs the given callback inside a wait-cursored context, releasing correctly on completion, after invoking
     * in-worker.
     */
    @SuppressWarnings("unchecked")
    public static <T> T runInWorkerBusy( ResultProducer<T> callback ) throws Exception {
        // Uses the default glass pane; each grab is paired with a release in finally.
        try {
            GlassPane.grabDefault();
            return (T) Worker.post( new BusyCallbackTask( callback ) );
        } finally {
            GlassPane.releaseDefault();
        }
    }

    private static <T> T supplyWithBusyContainer( RootPaneContainer parent, final Supplier<T> supplier ) {
        try {
            GlassPane.grab( parent );
            return supplyInWorker( supplier );
        } finally {
            GlassPane.release( parent );
        }
    }

    /**
     * Runs the supplier in a worker thread with the busy cursor.
     *
     * @param supplier the action.
     * @return the supplier's result.
     */
    public static <T> T supplyBusy( final Supplier<T> supplier ) {
        try {
            GlassPane.grabDefault();
            return supplyInWorker( supplier );
        } finally {
            GlassPane.releaseDefault();
        }
    }

    /**
     * Runs the supplier in a worker thread, with a timer that shows the busy cursor; the timer is cancelled on
     * completion.
     *
     * @param supplier the action.
     * @return the supplier's result.
     */
    public static <T> T supplyWithTimer( final Supplier<T> supplier ) {
        // The timer is started before the work and cancelled in finally, whether the supplier
        // returns or throws.
        final GlassPaneTimer timer = new GlassPaneTimer();
        try {
            timer.timer.start();
            return supplyInWorker( supplier );
        } finally {
            timer.cancel();
        }
    }

    /**
     * Wraps the supplier as a Foxtrot Job, whose run declares no checked exceptions, unlike Task.
     */
    @SuppressWarnings("unchecked")
    public static <T> T supplyInWorker( Supplier<T> supplier ) {
        return (T) Worker.post( new SupplierJob( supplier ) );
    }

    /**
     * A read-only text area that wraps at word boundaries; 50 columns by 10 rows sets its
     * preferred size.
     */
    public static JScrollPane createReadOnlyScroll( String text ) {
        final CopyPasteTextArea textArea = new CopyPasteTextArea();
        textArea.setText( text );
        textArea.setEditable( false );
        textArea.setWrapStyleWord( true );
        textArea.setLineWrap( true );
        textArea.setColumns( 50 );
        textArea.setRows( 10 );
        return new JScrollPane( textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    }
}

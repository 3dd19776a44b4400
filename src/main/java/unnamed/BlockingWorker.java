package unnamed;

import javax.swing.RootPaneContainer;
import javax.swing.SwingWorker;

/**
 * A <code>BlockingWorker</code> locks the system while its job is running.
 * It completely locks the UI from user interaction.
 */
public abstract class BlockingWorker extends SwingWorker {

/**
 * Creates a new <code>BlockingWorker</code> instance.
 *
 * @param comp the component to lock.
 */
public BlockingWorker (final RootPaneContainer comp) {
   this.container = comp;
   // Input is blocked from construction, before execute is called, and stays blocked until done
   // runs.
   GlassPane.grab (this.container);
}

/**
 * Releases the <code>GlassPane</code> after the work is done.
 */
@Override
protected final void done () {
   // done runs on the event dispatch thread. The release comes first, so onCompleted runs with
   // input already unblocked.
   GlassPane.release (this.container);
   this.onCompleted ();
}

/**
 * Called after the UI has been unblocked when the work is done.
 */
protected abstract void onCompleted ();

private RootPaneContainer container;

}

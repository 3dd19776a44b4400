package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.RootPaneContainer;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * <p>Adds the glass pane after a specified delay, so that the glass pane isn't
 * displayed until the program knows that the task it's been given hasn't
 * completed in 700ms.</p>
 *
 * <p>The usual usage pattern is to construct a <code>GlassPaneTimer</code>, and
 * then call {@link #cancel()} when the task has completed.</p>
 */
public final class GlassPaneTimer implements ActionListener {

/**
 * Creates a new <code>GlassPaneTimer</code> object instance.
 */
public GlassPaneTimer () {
   this (ThreadTimeline.frame);
}

/**
 * Creates a new <code>GlassPaneTimer</code> object instance for a given
 * <code>RootPaneContainer</code>.
 */
private GlassPaneTimer (final RootPaneContainer c) {
   this.container = c;
   // The timer fires once, 700 ms after it is started, on the Swing event thread.
   this.timer = new Timer (700, this);
   this.timer.setRepeats (false);
   startTimer ();
}

private void startTimer () {
   this.timer.start ();
}

/**
 * Tells this <code>GlassPaneTimer</code> to stop its count-down to displaying
 * the glass pane, and releases the glass pane if it is already shown.
 */
public final synchronized void cancel () {
   // The flag turns a later timer fire into a no-op. The timer itself is not stopped.
   this.cancelled = true;

   // Both methods are synchronized. Either the grab is skipped, or it has already happened and is
   // released here.
   if (this.shown && this.container != null) {
      GlassPane.release (this.container);
   }
}

/**
 * @see #cancel()
 */
@Override
public final synchronized void actionPerformed (final ActionEvent e) {
   // Does nothing once cancelled, or when there is no container.
   if (this.cancelled || this.container == null) {
      return;
   }

   GlassPane.grab (this.container);
   this.shown = true;
}

private final Logger logger = Logger.getLogger (getClass ());
private final RootPaneContainer container;
final Timer timer;
private volatile boolean cancelled = false;
private volatile boolean shown = false;

}

package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * <p>
 * A "glass pane" which catches all input until it is hidden. It can be placed
 * on top of a window, and it "blocks" all user inputs while visible: mouse
 * pointer events, keyboard events.
 * </p>
 *
 * Instances of this class need to be added to a {@link RootPaneContainer}'s
 * root pane using the provided mechanisms of {@link JRootPane}. The glass pane
 * should then be hidden and shown to individually disable GUI interaction.
 *
 * To temporarily lock the user out of a frame's input, use the static methods
 * on this class.
 *
 * @see RootPaneContainer
 */
public class GlassPane extends JComponent implements AWTEventListener {

private static final Logger log = Logger.getLogger (GlassPane.class);
private Window window; // Lazy init
private Component savedFocus = null;
private final Toolkit toolkit = Toolkit.getDefaultToolkit ();

/**
 * Creates a new <code>GlassPane</code> object instance.
 */
public GlassPane () {
   // Not opaque, so the window contents stay visible under the pane.
   this.setOpaque (false);
   this.addKeyListener (new GlassPaneKeyListener (this));
   // Registering a mouse listener makes the pane receive mouse events over its area, instead of
   // the components beneath it.
   this.addMouseListener (new GlassPaneMouseListener (this));
   // A verifier that always fails keeps Swing from moving focus away from the pane.
   this.setInputVerifier (new GlassPaneInputVerifier (this));
}

@Override
public void setVisible (final boolean aFlag) {
   if (aFlag) {
      if (this.window == null) {
         // Looked up on the first show, so the pane must already be inside a window by then.
         this.window = SwingUtilities.windowForComponent (this);
      }

      final Component f = this.window.getFocusOwner ();

      // The saved owner is never overwritten with the pane itself, so a repeated show still
      // restores the original focus.
      if (f != this) {
         this.savedFocus = f;
      }

      // Register as AWT event listener to prevent events from
      // reaching anyone
      this.toolkit.addAWTEventListener (this, AWTEvent.MOUSE_EVENT_MASK);
      // The toolkit listener sees events for every window. eventDispatched limits blocking to this
      // pane's window.
      this.toolkit.addAWTEventListener (this, AWTEvent.KEY_EVENT_MASK);
      this.requestFocus ();
      this.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
   }
   else {
      // Removes this listener for every event mask it was added with.
      this.toolkit.removeAWTEventListener (this);

      if (this.savedFocus != null) {
         // Returns focus to the component that held it before the pane was shown.
         this.savedFocus.requestFocus ();
         this.savedFocus = null;
      }

      this.setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
   }

   super.setVisible (aFlag);
}

@Override
public void eventDispatched (final AWTEvent event) {
   final Object src = event.getSource ();

   if (src instanceof Component) {
      if (SwingUtilities.windowForComponent ((Component) src) == this.window) {
         try {
            final Class[] formalParam = new Class[0];
            final Object[] actualParam = new Object[0];
            // consume() is protected on AWTEvent but public on InputEvent, so it is looked up on
            // the event's own class and called reflectively. If that fails, the event is only
            // logged at debug level and passes through.
            event.getClass ().getMethod ("consume", formalParam).invoke (event,
                    actualParam);
         }
         catch (final Exception e) {
            log.debug ("Failed to consume " + e.getMessage (), e);
         }
      }
   }
}

/**
 * Blocks input to the main frame, if it has been set.
 */
public static void grabDefault () {
   // When no frame is set, this only logs at debug level.
   if (ThreadTimeline.frame != null) {
      setBlocking (ThreadTimeline.frame, true);
   }
   else {
      log.debug ("Cannot grabDefault(), MainFrameRef.ref() not initialized");
   }
}

/**
 * @see #grabDefault()
 */
public static void releaseDefault () {
   if (ThreadTimeline.frame != null) {
      setBlocking (ThreadTimeline.frame, false);
   }
   else {
      log.debug ("Cannot releaseDefault(), MainFrameRef.ref() " + "not initialized");
   }
}

public static void grab (final RootPaneContainer f) {
   setBlocking (f, true);
}

public static void release (final RootPaneContainer f) {
   setBlocking (f, false);
}

private static void setBlocking (final RootPaneContainer f, final boolean state) {
   final JRootPane root = f.getRootPane ();
   final GlassPane glass;

   // Reuses a GlassPane that is already installed. Any other kind of glass pane is replaced by a
   // new one.
   if (root.getGlassPane () instanceof GlassPane) {
      glass = (GlassPane) root.getGlassPane ();
   }
   else {
      glass = new GlassPane ();
      root.setGlassPane (glass);
   }

   glass.setVisible (state);
}

}

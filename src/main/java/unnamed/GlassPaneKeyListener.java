/*
 * Key adapter that overrides no handlers and holds the glass pane given.
 */
package unnamed;

import java.awt.event.KeyAdapter;

final class GlassPaneKeyListener extends KeyAdapter {

private GlassPane pane;

GlassPaneKeyListener (final GlassPane pane) {
   super ();
   this.pane = pane;
}

}

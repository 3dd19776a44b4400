/*
 * Its presence makes the glass pane catch mouse events below it.
 */
package unnamed;

import java.awt.event.MouseAdapter;

final class GlassPaneMouseListener extends MouseAdapter {

private GlassPane pane;

GlassPaneMouseListener (final GlassPane pane) {
   super ();
   this.pane = pane;
}

}

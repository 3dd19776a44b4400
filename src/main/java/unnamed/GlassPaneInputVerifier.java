/*
 * Always answers false, so Swing refuses to move focus away from the glass pane.
 */
package unnamed;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

final class GlassPaneInputVerifier extends InputVerifier {

private GlassPane pane;

GlassPaneInputVerifier (final GlassPane pane) {
   super ();
   this.pane = pane;
}

@Override
public final boolean verify (final JComponent input) {
   return false;
}

}

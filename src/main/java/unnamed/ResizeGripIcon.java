package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A resize grip icon drawn as diagonal lines in the bottom right corner.
 */
final class ResizeGripIcon implements Icon {

private static final Color highlightColor = new Color (255, 255, 255);
private static final Color shadowColor = new Color (172, 168, 153);
private static final int iconWidth = 13;
private static final int iconHeight = 13;

/**
 * {@inheritDoc}
 */
@Override
public final int getIconHeight () {
   return iconHeight;
}

/**
 * {@inheritDoc}
 */
@Override
public final int getIconWidth () {
   return iconWidth;
}

/**
 * {@inheritDoc}
 */
@Override
public final void paintIcon (final Component c, final Graphics g, final int x, final int y) {
   // Draw the white highlight lines first, then the grey shadow lines, relative to the icon position
   g.translate (x, y);
   g.setColor (highlightColor);

   // Each diagonal runs from (n, 12) to (12, n), ending on the bottom and right edges. In each
   // group of five offsets, the first line is white, the next three are grey and the fifth is left
   // empty. The group at 10 is cut to three lines by the 13-pixel size.
   g.drawLine (0, 12, 12, 0);
   g.drawLine (5, 12, 12, 5);
   g.drawLine (10, 12, 12, 10);
   g.setColor (shadowColor);
   g.drawLine (1, 12, 12, 1);
   g.drawLine (2, 12, 12, 2);
   g.drawLine (3, 12, 12, 3);
   g.drawLine (6, 12, 12, 6);
   g.drawLine (7, 12, 12, 7);
   g.drawLine (8, 12, 12, 8);
   g.drawLine (11, 12, 12, 11);
   // Offset 12 draws a single pixel in the corner.
   g.drawLine (12, 12, 12, 12);
   g.translate (-x, -y);
}

}

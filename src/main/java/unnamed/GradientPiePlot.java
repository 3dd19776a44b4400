/*
 * Draws each pie section with a vertical gradient instead of a flat fill, reusing the parent
 * plot's geometry, shadow, outline and entity handling. For each section, drawItem turns the
 * section's share of the total into a start angle and an extent, measured from the plot state's
 * latest angle. It draws the shadow on pass 0 or the filled, outlined section on pass 1, then
 * stores the end angle back in the state so the next section starts there. The two static helpers
 * scale colour channels by a fraction.
 */
package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlotState;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.util.Rotation;
import org.jfree.util.ShapeUtilities;

/**
 * GradientPiePlot is a {@link PiePlot} with gradient fill. The gradient
 * goes from the top of the chart to the bottom of the chart. The brighter colour
 * is mapped to the top.
 */
public final class GradientPiePlot extends PiePlot {

/**
 * Creates a new <code>GradientPiePlot</code> instance.
 *
 * @param dataset The dataset that will be used.
 */
public GradientPiePlot (final DefaultPieDataset dataset) {
   super (dataset);
}

/**
 * Scales each channel up by dividing by fraction, which must be below 1 to brighten, capping at
 * 255; with 0.7, i is 3, so black becomes (3,3,3) and (100,2,0) becomes (142,4,0).
 */
private static Color brighten (final Color color, final double fraction) {
   int red = color.getRed ();
   int green = color.getGreen ();
   int blue = color.getBlue ();
   final int alpha = color.getAlpha ();

   final int i = (int) (1.0 / (1.0 - fraction));

   if ((red == 0) && (green == 0) && (blue == 0)) {
      return new Color (i, i, i, alpha);
   }

   // Raising small non-zero channels to i lets the division lift them visibly; zero channels stay
   // zero unless all three are zero.
   if ((red > 0) && (red < i)) {
      red = i;
   }

   if ((green > 0) && (green < i)) {
      green = i;
   }

   if ((blue > 0) && (blue < i)) {
      blue = i;
   }

   return new Color (Math.min ((int) (red / fraction), 255),
                     Math.min ((int) (green / fraction), 255),
                     Math.min ((int) (blue / fraction), 255), alpha);
}

/**
 * Multiplies each channel by fraction and keeps alpha; with 0.7, (200,100,50) becomes (140,70,35).
 */
private static Color darken (final Color color, final double fraction) {
   return new Color (Math.max ((int) (color.getRed () * fraction), 0),
                     Math.max ((int) (color.getGreen () * fraction), 0),
                     Math.max ((int) (color.getBlue () * fraction), 0),
                     color.getAlpha ());
}

/**
 * {@inheritDoc}
 */
@Override
protected final void drawItem (final Graphics2D g2, final int section,
    final Rectangle2D dataArea, final PiePlotState state, final int currentPass) {

   // A null value draws nothing and leaves the latest angle unchanged, so the next section starts
   // at the same angle.
   final Number n = this.getDataset ().getValue (section);

   if (n == null) {
      return;
   }

   final double value = n.doubleValue ();
   double angle1;
   double angle2;

   // The extent is the value's share of 360 degrees; clockwise with latest angle 90, value 25 and
   // total 100 gives angle2 0 and an extent of -90.
   if (this.getDirection () == Rotation.CLOCKWISE) {
      angle1 = state.getLatestAngle ();
      angle2 = angle1 - ((value / state.getTotal ()) * 360.0);
   }
   else {
      if (this.getDirection () == Rotation.ANTICLOCKWISE) {
         angle1 = state.getLatestAngle ();
         angle2 = angle1 + ((value / state.getTotal ()) * 360.0);
      }
      else {
         throw new IllegalStateException ("Rotation type not recognised.");
      }
   }

   final double angle = angle2 - angle1;

   // Sections too thin to draw are skipped, but the latest angle still advances at the end.
   if (Math.abs (angle) > this.getMinimumArcAngleToDraw ()) {
      double maxExplodePercent = this.getMaximumExplodePercent ();
      double percent = 0.0;

      // Normalises the explode amount: a section explode of 0.2 with a maximum of 0.4 gives 0.5;
      // with no exploded sections, percent stays 0.
      if (maxExplodePercent > 0.0) {
         percent = this.getExplodePercent (section) / maxExplodePercent;
      }

      final Rectangle2D arcBounds = this.getArcBounds (state.getPieArea (),
                                                       state.getExplodedPieArea (),
                                                       angle1, angle, percent);

      final java.awt.geom.Arc2D.Double arc = new Arc2D.Double (arcBounds,
                                                               angle1, angle, Arc2D.PIE);

      if (currentPass == 0) {
         if (this.getShadowPaint () != null) {
            final Shape shadow = ShapeUtilities.createTranslatedShape (arc,
                                                                       (float) this.getShadowXOffset (),
                                                                       (float) this.getShadowYOffset ());

            g2.setPaint (this.getShadowPaint ());
            g2.fill (shadow);
         }
      }
      else if (currentPass == 1) {
         final Comparable key = this.getSectionKey (section);
         // The cast requires section paints to be Colors; any other Paint throws
         // ClassCastException.
         final Color start = (Color) this.lookupSectionPaint (key, true);

         // fill the section with a vertical gradient:
         final Point2D top = new Point2D.Double (state.getPieArea ().getCenterX (),
                                                 state.getPieArea ().getMinY ());
         final Point2D bottom = new Point2D.Double (state.getPieArea ().getCenterX (),
                                                 state.getPieArea ().getMaxY ());

         // The gradient spans the whole pie area's height, so each section shows the part at its
         // own height, lighter at the top.
         g2.setPaint (new GradientPaint (top, start.brighter (), bottom, start));
         g2.fill (arc);

         final Paint outlinePaint = this.lookupSectionOutlinePaint (key);
         final Stroke outlineStroke = this.lookupSectionOutlineStroke (key);

         if (this.getSectionOutlinesVisible ()) {
            g2.setPaint (outlinePaint);
            g2.setStroke (outlineStroke);
            g2.draw (arc);
         }

         // add an entity for the pie section
         PieSectionEntity entity = null;

         // Entities, with an optional tooltip and URL, are recorded only when rendering info and
         // an entity collection both exist.
         if (state.getInfo () != null) {
            final EntityCollection entities = state.getEntityCollection ();

            if (entities != null) {
               String tip = null;

               if (this.getToolTipGenerator () != null) {
                  tip = this.getToolTipGenerator ().generateToolTip (this.getDataset (), key);
               }

               String url = null;

               if (this.getURLGenerator () != null) {
                  url = this.getURLGenerator ().generateURL (this.getDataset (), key, this.getPieIndex ());
               }

               entity = new PieSectionEntity (arc, this.getDataset (), this.getPieIndex (), section, key, tip, url);

               entities.add (entity);
            }
         }
      }
   }

   // Runs for every non-null section, drawn or not, so later sections keep their angles.
   state.setLatestAngle (angle2);
}

}

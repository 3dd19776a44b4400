/*
 * Chart drawing supplier with a 24-colour series palette: eight base colours, then darkened
 * variants, then brightened variants. It hands these to JFreeChart's DefaultDrawingSupplier along
 * with white outlines and square-capped strokes. getNextPaint re-creates each colour with this
 * supplier's alpha.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.ArrayList;

import org.jfree.chart.plot.DefaultDrawingSupplier;

public final class PaletteDrawingSupplier extends DefaultDrawingSupplier {

    private int alpha = 255;

    public static final Paint paints[] = createPaints();
    public static final Paint outlinePaints[] = { Color.white };
    public static final Stroke strokes[] = { new BasicStroke(2.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL) };
    public static final Stroke outlineStrokes[] = { new BasicStroke(1.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL) };
    public static final Stroke thinStrokes[] = { new BasicStroke(0.5F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL) };

    private static Paint[] createPaints() {
        String hexes[] = "#166d95 #444e86 #955196 #dd5182 #ff6e54 #ffa600 #68bf61 #75b0ce".split(" ");
        ArrayList colors = new ArrayList();
        // Three passes over the eight hex colours: pass 0 keeps them, pass 1 darkens them and pass
        // 2 brightens them, in that order.
        for (int i = 0; i < 3; i++)
            for (String hex : hexes) {
                // Each hex string has the form #rrggbb; substrings 1-3, 3-5 and 5-7 are parsed as
                // base-16 red, green and blue.
                Color color = new Color(Integer.parseInt(hex.substring(1, 3), 16), Integer.parseInt(hex.substring(3, 5), 16), Integer.parseInt(hex.substring(5, 7), 16));
                switch (i) {
                    case 1:
                        color = darkenColor(color);
                        break;

                    case 2:
                        color = brightenColor(color);
                        break;

                    default:
                        break;
                }
                colors.add(color);
            }

        return (Paint[]) colors.toArray(new Paint[colors.size()]);
    }

    // Darkens the colour, then lifts red and green by 90
    private static Color darkenColor(Color color) {
        Color darker = color.darker();
        // Clamping at 255 keeps each channel inside Color's valid range.
        int red = Math.min(darker.getRed() + 90, 255);
        int green = Math.min(darker.getGreen() + 90, 255);
        return new Color(red, green, darker.getBlue());
    }

    // Brightens the colour, then lowers blue by 90
    private static Color brightenColor(Color color) {
        Color brighter = color.brighter();
        // Clamping at 0 keeps blue inside Color's valid range.
        int blue = Math.max(brighter.getBlue() - 90, 0);
        return new Color(brighter.getRed(), brighter.getGreen(), blue);
    }

    private static Color shade(Color color, int shade) {
        if (shade > 0) color = color.brighter();
        else color = color.darker();

        int red = color.getRed() + shade;
        int green = color.getGreen() + shade;
        int blue = color.getBlue() + shade;

        red = Math.min(red, 255);
        green = Math.min(green, 255);
        blue = Math.min(blue, 255);
        red = Math.max(red, 0);
        green = Math.max(green, 0);
        blue = Math.max(blue, 0);

        return new Color(red, green, blue);
    }

    @Override
    public final Paint getNextPaint() {
        Color color = (Color)super.getNextPaint();
        // Only the RGB channels are copied, so the palette colour's own alpha is replaced by the
        // alpha field.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    public PaletteDrawingSupplier() {
        this((byte)0);
    }

    private PaletteDrawingSupplier(byte dummy) {
        // paints becomes the series paint sequence; fill paints, series strokes and shapes use
        // JFreeChart's defaults.
        super(paints, DEFAULT_FILL_PAINT_SEQUENCE, outlinePaints, DEFAULT_STROKE_SEQUENCE, strokes, DEFAULT_SHAPE_SEQUENCE);
    }

}

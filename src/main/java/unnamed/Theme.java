package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * Central point for colours, etc.
 */
public class Theme {

    /**
     * Colour for borders.
     */
    private static Color borderColor = new Color( 0xAAAAAA );

    /**
     * The main background colour.
     */
    private static Color whiteColor = Color.WHITE;

    /**
     * Custom shadow colour.
     */
    private static Color shadowColor = new Color( 0x3F3F3F );

    /**
     * Filled once from a fresh JLabel in the static block, so it reflects the look and feel active
     * when Theme is first loaded.
     */
    private static Color defaultBackground;

    private static Font smallFont = new Font( "SansSerif", Font.PLAIN, 10 );

    /**
     * Colour for errors.
     */
    private static Color errorColor = new Color( 0xCC0000 );

    /**
     * Light colour.
     */
    private static Color lightColor = new Color( 0xF2F2AA );

    static {
        JLabel temp = new JLabel();
        defaultBackground = temp.getBackground();
    }

    public static Color getBorderColor() {
        return borderColor;
    }

    /**
     * The main background colour.
     */
    public static Color getWhiteColor() {
        return whiteColor;
    }

    /**
     * Returns a new Color on each call, unlike the other getters, which share one instance.
     */
    public static Color getLinkColor() {
        return new Color( 0x0000EF );
    }

    /**
     * Creates a new line border on each call, drawn in the shared border colour.
     */
    public static Border getBorder() {
        return BorderFactory.createLineBorder( borderColor );
    }

    /**
     * Custom shadow colour.
     */
    public static Color getShadowColor() {
        return shadowColor;
    }

    private static Color getDefaultBackground() {
        return defaultBackground;
    }

    private static ImageIcon loadIcon( int size ) {
        return new ImageIcon( Theme.class.getClassLoader().getResource( "res/icons/jp_icon_" + size + ".png" ) );
    }

    /**
     * Colour for muted stuff.
     */
    public static Color getMutedColor() {
        // Muted items use the same colour as shadows.
        return shadowColor;
    }

    public static Font getSmallFont() {
        return smallFont;
    }

    /**
     * Colour for errors.
     */
    public static Color getErrorColor() {
        return errorColor;
    }

    /**
     * Light colour, used as tooltip background.
     */
    public static Color getLightColor() {
        return lightColor;
    }

    public static List loadAppIcons() {
        // The files read are jp_icon_128.png down to jp_icon_16.png. Each one must exist as a
        // resource, since getResource returns null for a missing file.
        int[] sizes = { 128, 64, 48, 32, 24, 16 };
        ArrayList result = new ArrayList();
        for ( int size : sizes ) {
            ImageIcon curIcon = new ImageIcon( Theme.class.getClassLoader().getResource( "res/icons/jp_icon_" + size + ".png" ) );
            result.add( curIcon.getImage() );
        }
        return result;
    }
}

package unnamed;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads icons from the classpath folder res/icons/&lt;dir&gt;/.
 */
public final class IconLoader {
    private IconLoader() {
    }

    /** Returns null when the icon is missing. */
    public static ImageIcon getIcon(String dir, String file) {
        URL url = IconLoader.class.getClassLoader().getResource("res/icons/" + dir + "/" + file);
        return url == null ? null : new ImageIcon(url);
    }
}

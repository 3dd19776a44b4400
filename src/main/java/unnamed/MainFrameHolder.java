package unnamed;

import javax.swing.JFrame;

/**
 * Convenience for finding the main application frame without having to ceremoniously pass it about.
 */
public final class MainFrameHolder {

    /**
     * The main application frame.
     */
    private static JFrame mainFrame;

    /**
     * Returns the main frame; if the frame has not been initialised, null will be returned.
     *
     * @return the MainFrame.
     */
    private static JFrame getMainFrame() {
        // Null until setMainFrame has run; the static field holds one frame for the whole
        // application.
        return mainFrame;
    }

    private static void setMainFrame( JFrame frame ) {
        mainFrame = frame;
    }
}

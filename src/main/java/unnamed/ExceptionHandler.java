package unnamed;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Logs an uncaught exception and shows it in an error box.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Logger log = Logger.getLogger(ExceptionHandler.class);

    public ExceptionHandler() {
    }

    /** Nothing to install on this Java version: the default handler set by Main covers the EDT. */
    public static void installHandler() {
    }

    public static void handleUncaughtException(Thread thread, Throwable e) {
        new ExceptionHandler().uncaughtException(thread, e);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        log.error("Uncaught exception in thread " + thread.getName(), e);
        Runnable show = () -> JOptionPane.showMessageDialog(ThreadTimeline.frame, String.valueOf(e),
                Messages.getString("general.error"), JOptionPane.ERROR_MESSAGE);
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}

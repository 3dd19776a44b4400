/*
 * Ends the application in response to bus events. Both handlers defer the work to the Swing event
 * thread: exit shuts down unconditionally, while tryExit first lets a paid-license user save or
 * cancel through closeProject.
 */
package unnamed;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.EventSubscriber;

public class ApplicationExiter {

    private static final Logger log = Logger.getLogger(ApplicationExiter.class);

    ApplicationExiter() {}


    @EventSubscriber
    public void onExit(ExitEvent event) {
        SwingUtilities.invokeLater(ApplicationExiter::exit);
    }

    @EventSubscriber
    public void onExitRequest(ExitAction event) {
        SwingUtilities.invokeLater(ApplicationExiter::tryExit);
    }

    public static void exit() {
        log.info("Exiting...");
        // StopAction is published ahead of closing the database; ProjectStopper stops the shared
        // LogRecorder on that event.
        SubscriberRegistrar.publish(new StopAction());
        ProjectManager.closeDatabase();
        System.exit(0);
    }

    public static boolean tryExit() {
        log.info("Exiting...");
        SubscriberRegistrar.publish(new StopAction());
        // For non-free licenses, cancelling or failing the save prompt aborts the exit. Free
        // licenses skip the prompt entirely.
        if (License.cached.isNotFree() && !ProjectManager.closeProject())
            return false;
        ProjectManager.closeDatabase();
        System.exit(0);
        return true;
    }
}

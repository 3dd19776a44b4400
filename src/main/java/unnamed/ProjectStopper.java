/*
 * Stops the shared LogRecorder whenever a StopAction is published, such as during application
 * exit.
 */
package unnamed;

import org.bushe.swing.event.annotation.EventSubscriber;

public final class ProjectStopper {

    @EventSubscriber
    public final void stopProject(StopAction event) {
        LogRecorder.instance.stop();
    }
}

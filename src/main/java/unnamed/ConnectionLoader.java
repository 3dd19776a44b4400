/*
 * On a connection change, picks a connection bookmark and announces its name. It then configures
 * the shared LogRecorder with that bookmark's settings and the project's sample and snapshot
 * intervals, and starts recording.
 */
package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;
import org.bushe.swing.event.annotation.EventSubscriber;

public final class ConnectionLoader {
    @EventSubscriber
    public final void loadBookmark(ConnectionChangedEvent event){
        SwingTasks.supplyWithTimer(()->{
            String selectedConnectionName;
            ConnectionBookmark selectedConnection;

            // Lookup order is the project's connection name first, then the app-wide selected
            // name, then a default bookmark.
            if ((selectedConnection = ConnectionBookmark.find(selectedConnectionName = ProjectProperties.getConnectionName())) == null) {
                selectedConnection = ConnectionBookmark.find(selectedConnectionName = AppSettings.getSelectedConnectionInfoName());
            }
            // When neither name matches, the announced name is empty, so listeners learn that no
            // named bookmark is selected.
            if (selectedConnection == null) {
                selectedConnection = ConnectionBookmark.createDefault();
                selectedConnectionName = "";
            }

            SubscriberRegistrar.publish(new BookmarkSelectedEvent(selectedConnectionName));

            LogRecorder.instance.settings = ConnectionFactory.fromBookmark(selectedConnection);
            LogRecorder.instance.sampleInterval = ProjectProperties.getSampleIntervalMillis();
            LogRecorder.instance.snapshotInterval = ProjectProperties.getSnapshotIntervalMillis();
            return null;
        });
        LogRecorder.instance.start();
    }
}

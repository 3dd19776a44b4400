package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

public final class ConnectionLoader {
    public final void loadBookmark(ConnectionChangedEvent event){
        SwingTasks.supplyWithTimer(()->{
            String selectedConnectionName;
            ConnectionBookmark selectedConnection;

            // The project's connection name wins, and the application-wide selection is only the
            // fallback.
            if ((selectedConnection = ConnectionBookmark.find(selectedConnectionName = ProjectProperties.getConnectionName())) == null) {
                selectedConnection = ConnectionBookmark.find(selectedConnectionName = AppSettings.getSelectedConnectionInfoName());
            }
            // If neither name finds a bookmark, a default bookmark is used and an empty name is
            // published.
            if (selectedConnection == null) {
                selectedConnection = ConnectionBookmark.createDefault();
                selectedConnectionName = "";
            }

            EventBus.publish(new BookmarkSelectedEvent(selectedConnectionName));

            // The connection and both intervals are set before start() below, which follows this
            // step.
            Monitor.INSTANCE.connection = ConnectionFactory.fromBookmark(selectedConnection);
            Monitor.INSTANCE.sampleIntervalMillis = ProjectProperties.getSampleIntervalMillis();
            Monitor.INSTANCE.snapshotIntervalMillis = ProjectProperties.getSnapshotIntervalMillis();
            return null;
        });
        Monitor.INSTANCE.start();
    }
}

package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

public final class ConnectionBootstrap {
    private ConnectionBootstrap() {
        super();
    }

    private final static DriverDataSource openSelectedConnection() {
        // Lookup order: the project's connection name, then the selected name from app settings,
        // then a default bookmark with an empty name.
        String profileName = ProjectProperties.getConnectionName();
        ConnectionBookmark connection = ConnectionBookmark.find(profileName);
        if (connection == null) {
            profileName = AppSettings.getSelectedConnectionInfoName();
            connection = ConnectionBookmark.find(profileName);
        }

        if (connection == null) {
            profileName = "";
            connection = ConnectionBookmark.createDefault();
        }

        // The event is published before the connection is built, including when the default
        // bookmark is used.
        SubscriberRegistrar.publish(new BookmarkSelectedEvent(profileName));
        // A null database name leaves the schema out of the JDBC URL.
        String dbName = null;
        ConnectionProfile profile = ConnectionFactory.fromBookmark(connection);
        return ConnectionFactory.buildConnection(profile, dbName);
    }

    private final static DriverDataSource openDefaultConnection() {
        String profileName = ProjectProperties.getConnectionName();
        ConnectionBookmark connection = ConnectionBookmark.find(profileName);
        if (connection == null) {
            profileName = AppSettings.getSelectedConnectionInfoName();
            connection = ConnectionBookmark.find(profileName);
        }

        if (connection == null) {
            profileName = "";
            connection = ConnectionBookmark.createDefault();
        }

        SubscriberRegistrar.publish(new BookmarkSelectedEvent(profileName));
        String dbName = null;
        ConnectionProfile profile = ConnectionFactory.fromBookmark(connection);
        return ConnectionFactory.buildConnection(profile, dbName);
    }
}

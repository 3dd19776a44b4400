/*
 * Resolves which saved connection bookmark to open and builds a driver data source from it. The
 * lookup tries the project's connection name first, then the application's selected connection
 * name, and finally a default bookmark. The resolved name is published as a BookmarkSelectedEvent
 * before the bookmark is turned into a ConnectionProfile. That profile goes to ConnectionFactory
 * with no schema.
 */
package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

public final class ConnectionBootstrap {
    private ConnectionBootstrap() {
        super();
    }

    private final static DriverDataSource openSelectedConnection() {
        String profileName = ProjectProperties.getConnectionName();
        ConnectionBookmark bookmark = ConnectionBookmark.find(profileName);
        // A null result means no bookmark is stored under the project's name, so the
        // application-wide selection is tried next.
        if (bookmark == null) {
            profileName = AppSettings.getSelectedConnectionInfoName();
            bookmark = ConnectionBookmark.find(profileName);
        }

        // With neither name matching, the published name is reset to empty so subscribers never
        // receive a name that has no stored bookmark.
        if (bookmark == null) {
            profileName = "";
            bookmark = ConnectionBookmark.createDefault();
        }

        SubscriberRegistrar.publish(new BookmarkSelectedEvent(profileName));
        // A null schema makes ConnectionFactory build a URL with nothing after the slash, so no
        // default database is selected.
        String dbName = null;
        ConnectionProfile profile = ConnectionFactory.fromBookmark(bookmark);
        return ConnectionFactory.buildConnection(profile, dbName);
    }

    private final static DriverDataSource openDefaultConnection() {
        String profileName = ProjectProperties.getConnectionName();
        ConnectionBookmark bookmark = ConnectionBookmark.find(profileName);
        if (bookmark == null) {
            profileName = AppSettings.getSelectedConnectionInfoName();
            bookmark = ConnectionBookmark.find(profileName);
        }

        if (bookmark == null) {
            profileName = "";
            bookmark = ConnectionBookmark.createDefault();
        }

        SubscriberRegistrar.publish(new BookmarkSelectedEvent(profileName));
        String dbName = null;
        ConnectionProfile profile = ConnectionFactory.fromBookmark(bookmark);
        return ConnectionFactory.buildConnection(profile, dbName);
    }
}

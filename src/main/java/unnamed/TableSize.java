/*
 * Holds a table name and byte size, and carries two static helpers that open a driver data source
 * from a connection bookmark. The bookmark is chosen from the project's connection name, then the
 * application's selected connection, then a default one. The chosen name is published as a
 * BookmarkSelectedEvent before the connection is built.
 */
package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

/**
 * Pairs a table name ("schema.table") with its size in bytes, data plus index.
 */
public class TableSize {
	public String name;

	public TableSize(String name, long size) {
		this.name = name;
		this.size = size;
	}

	private long getSize() {
		return size;
	}

	private String getName() {
		return name;
	}

	private TableSize() {
	}

	public long size;

	private static DriverDataSource openBookmarkFallback() {
		String name = ProjectProperties.getConnectionName();
		ConnectionBookmark bm = ConnectionBookmark.find(name);
		if (bm == null) {
			name = AppSettings.getSelectedConnectionInfoName();
			bm = ConnectionBookmark.find(name);
		}
		// When neither name matches, the default bookmark is used and the published name is reset
		// to empty.
		if (bm == null) {
			name = "";
			bm = ConnectionBookmark.createDefault();
		}
		SubscriberRegistrar.publish(new BookmarkSelectedEvent(name));
		ConnectionProfile profile = ConnectionFactory.fromBookmark(bm);
		return ConnectionFactory.buildConnection(profile, null);
	}


	/**
	 * Resolves and opens a bookmark by the same three steps as openBookmarkFallback.
	 */
	private static DriverDataSource openDefaultBookmark() {
		String name = ProjectProperties.getConnectionName();
		ConnectionBookmark bm = ConnectionBookmark.find(name);
		if (bm == null) {
			name = AppSettings.getSelectedConnectionInfoName();
			bm = ConnectionBookmark.find(name);
		}
		if (bm == null) {
			name = "";
			bm = ConnectionBookmark.createDefault();
		}
		SubscriberRegistrar.publish(new BookmarkSelectedEvent(name));
		ConnectionProfile profile = ConnectionFactory.fromBookmark(bm);
		return ConnectionFactory.buildConnection(profile, null);
	}

}

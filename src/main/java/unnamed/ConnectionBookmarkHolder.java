package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

/**
 * Pairs a bookmark name with a size in milliseconds.
 */
public class ConnectionBookmarkHolder {
	public String name;

	public ConnectionBookmarkHolder(String name, long sizeMillis) {
		this.name = name;
		this.sizeMillis = sizeMillis;
	}

	private long getSizeMillis() {
		return sizeMillis;
	}

	private String getLabel() {
		return name;
	}

	private ConnectionBookmarkHolder() {
	}

	public long sizeMillis;

	/**
	 * Lookup order: the project's connection name, then the connection selected in settings, then
	 * a default bookmark under an empty name. The chosen name is published before the connection
	 * is built.
	 */
	private static DriverDataSource openBookmarkFallback() {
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
		ConnectionProfile openinfo = ConnectionFactory.fromBookmark(bm);
		return ConnectionFactory.buildConnection(openinfo, null);
	}


	/**
	 * Same lookup order and event as openBookmarkFallback.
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
		ConnectionProfile openinfo = ConnectionFactory.fromBookmark(bm);
		return ConnectionFactory.buildConnection(openinfo, null);
	}

}

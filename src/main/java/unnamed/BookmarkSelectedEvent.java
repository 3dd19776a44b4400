/*
 * Event carrying the name of the connection bookmark that ConnectionBootstrap resolved, or an
 * empty string when it fell back to a default bookmark.
 */
package unnamed;

@DbEntity
public final class BookmarkSelectedEvent {
    public final String bookmarkName;

    private String getBookmarkName() {
        return bookmarkName;
    }

    public BookmarkSelectedEvent(String bookmarkName) {
        super();
        this.bookmarkName = bookmarkName;
    }
}

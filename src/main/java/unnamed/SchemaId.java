/*
 * Wraps an integer schema id with equality and hashing by value. Two private helpers pick a
 * connection bookmark, publish the chosen name through SubscriberRegistrar, and then build a data
 * source from that bookmark. The lookup tries the project's connection name first, then the app's
 * selected connection name, and falls back to a default bookmark with an empty name.
 */
package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

/**
 * Schema id wrapper; equality and hash follow `value` only.
 */
public final class SchemaId {
   public Integer value;

   public SchemaId(int value) {
      this.value = value;
   }

   @Override
   public final int hashCode() {
      return value.hashCode();
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (getClass() != o.getClass()) return false;
      SchemaId other = (SchemaId) o;
      return value.equals(other.value);
   }

   private SchemaId() {
   }

   private static DriverDataSource openConnectionBookmark() {
      String name;
      // The assignment inside the call records each name as it is tried, so the event carries the
      // name that matched.
      ConnectionBookmark bookmark = ConnectionBookmark.find(name = ProjectProperties.getConnectionName());
      if (bookmark == null) {
         bookmark = ConnectionBookmark.find(name = AppSettings.getSelectedConnectionInfoName());
      }
      if (bookmark == null) {
         name = "";
         bookmark = ConnectionBookmark.createDefault();
      }
      SubscriberRegistrar.publish(new BookmarkSelectedEvent(name));
      return ConnectionFactory.buildConnection(ConnectionFactory.fromBookmark(bookmark), null);
   }

   /**
    * Takes the same lookup, publish and build steps as openConnectionBookmark.
    */
   private static DriverDataSource reopenConnectionBookmark() {
      String name;
      ConnectionBookmark bookmark = ConnectionBookmark.find(name = ProjectProperties.getConnectionName());
      if (bookmark == null) {
         bookmark = ConnectionBookmark.find(name = AppSettings.getSelectedConnectionInfoName());
      }
      if (bookmark == null) {
         name = "";
         bookmark = ConnectionBookmark.createDefault();
      }
      SubscriberRegistrar.publish(new BookmarkSelectedEvent(name));
      return ConnectionFactory.buildConnection(ConnectionFactory.fromBookmark(bookmark), null);
   }
}

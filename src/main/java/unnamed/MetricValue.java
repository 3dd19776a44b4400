/*
 * Mutable key/value pair whose value can be added to or divided in place; equality and hashing use
 * only the key, so two entries with different values are equal. The static resolveConnection picks
 * a connection bookmark and builds a connection from it. It tries the project's connection name
 * first, then the selected name from app settings, then a created default under the name "".
 */
package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

public final class MetricValue {
   
   public String key;
   public double value;
   
   public MetricValue(String key, double value) {
      this.key=key; this.value=value;
   }
   
   public final void add(double value) {
      this.value+=value;
   }
   
   /**
    * Follows double arithmetic: dividing by 0.0 gives infinity, or NaN when the value is also 0.0.
    */
   public final void divide(double value) {
      this.value/=value;
   }
   
   private double getValue() {
      return value;
   }
      
   @Override
   public final String toString() {
      
      return key+"="+value;
   }

   /**
    * Uses only the key, matching equals, so the key must be non-null for hashing to work.
    */
   @Override
   public final int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + key.hashCode();
      return result;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      MetricValue other = (MetricValue)obj;
      return key.equals( other.key);
   }


   private MetricValue() {
      
   }
   
   private static DriverDataSource resolveDefault()
   {
      return resolveConnection(null);
   }
      
   public static DriverDataSource resolveConnection(String info)
   {
      String name = ProjectProperties.getConnectionName();
      ConnectionBookmark bookmark = ConnectionBookmark.find( name);
      if (bookmark==null) {
         name=AppSettings.getSelectedConnectionInfoName();
         bookmark = ConnectionBookmark.find( name);
         
      }
      if (bookmark==null) {
         name="";
         bookmark = ConnectionBookmark.createDefault();
      }

      // The selected name is published before the connection is built, and is "" when the default
      // bookmark was used.
      SubscriberRegistrar.publish( new BookmarkSelectedEvent( name));
      
      ConnectionProfile profile = ConnectionFactory.fromBookmark( bookmark);
      return ConnectionFactory.buildConnection(profile, info);
   }
      
}

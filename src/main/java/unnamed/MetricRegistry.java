/*
 * Sums double values per string key in a public HashMap of MetricValue entries. getValue reads
 * those sums back.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;

public final class MetricRegistry {
 
   public HashMap<String, MetricValue> metrics=new HashMap<String, MetricValue>();
 
   /**
    * The first value for a key is stored as given, and later values are added to it. For example,
    * 2.0 then 3.5 for the same key leaves 5.0.
    */
   public final void addValue( String key, double value) {
      if (!metrics.containsKey( key)) {
         metrics.put( key, new MetricValue( key, value));
         return;
      } else  {
         MetricValue val=metrics.get( key);
         val.add( value);
      }        
   }
   
   /**
    * An unknown key returns 0.0, which cannot be told apart from a stored sum of zero.
    */
   public final double getValue( String key) {       
      MetricValue val = metrics.get( key);
      if (val!=null) {
         return val.value;
      } else {
         return 0.0;
      }
   }
   
   private Collection getMetricValues() {
      return metrics.values();
   }
   
   private void clear() {
      metrics.clear();
   }
 
}

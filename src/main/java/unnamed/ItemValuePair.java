/*
 * Immutable holder pairing a list of items with a list of values, a date and a duration in a long.
 * The fields are set once in the constructor, and the getters return the same list references that
 * were passed in. toString prints the date, duration, items and values in that order, under the
 * label "ItemValuePairData".
 */
package unnamed;

import java.util.Date;
import java.util.List;

public final class ItemValuePair {
   
   private final List items,values;
   private final Date date;
   private final long duration;
   
   private ItemValuePair( List items, List values, Date date, long duration) {
      this.items=items; this.values=values; this.date=date; this.duration=duration;
   }

   public final Date getDate() {
      return date;
   }

   public final List getItems() {
      return items;
   }

   public final List getValues() {
      return values;
   }

   public final long getDuration() {
      return duration;
   }

   @Override
   public final String toString() {
      
      StringBuilder builder = new StringBuilder();
      builder.append( "ItemValuePairData(");
      builder.append( date);
      builder.append( ", ").append( duration);
      builder.append( ", ").append( items);
      builder.append( ", ").append( values);
      builder.append( ")");
      return builder.toString();
   }   
}

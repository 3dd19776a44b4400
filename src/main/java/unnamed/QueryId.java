/*
 * Wraps an integer query id so it can serve as a hash key, with equality by value. Private helpers
 * convert between whole epoch seconds and Date, and render a millisecond duration as an optional
 * day prefix followed by hh:mm:ss.
 */
package unnamed;

import java.util.Date;

/**
 * Value wrapper for a query id. Equality and hash use only `value`, so the no-arg constructor's
 * instance must have it set before being hashed or compared.
 */
public final class QueryId {
   public Integer value;

   public QueryId(int value) {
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
      QueryId other = (QueryId) o;
      return value.equals(other.value);
   }

   public QueryId() {
   }

   private static Date toDate(int seconds) {
      // The multiply is done in long, so large counts such as 3,000,000 seconds do not overflow
      // int before becoming milliseconds.
      return new Date(seconds * 1000L);
   }

   private static int toSeconds(Date date) {
      return (int) (date.getTime() / 1000L);
   }

   private static String formatDuration(long millis) {
      StringBuilder builder = new StringBuilder();
      // Days are whole 86,400,000 ms units, and zero days adds no prefix. For 90,061,000 ms this
      // gives the one-day text followed by 01:01:01.
      long days = millis / 86400000L;
      if (days > 1) {
         builder.append(Messages.format("comp.date.manydays", days));
      } else if ((days == 1)) {
         builder.append(Messages.format("comp.date.oneday", days));
      }
      // Whole days already went into the prefix, so the hour is taken modulo 24 and never needs
      // more than two digits.
      long hours = (millis / 3600000L % 24);
      if (hours < 10) {
         builder.append("0");
      }
      builder.append(hours);
      builder.append(":");
      long minutes = (millis / 60000L % 60);
      if (minutes < 10) {
         builder.append("0");
      }
      builder.append(minutes);
      builder.append(":");
      long seconds = (millis / 1000L % 60);
      if (seconds < 10) {
         builder.append("0");
      }
      builder.append(seconds);
      return builder.toString();
   }
}

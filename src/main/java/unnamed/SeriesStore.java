package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Singleton keeping `entries` and the chart's series in step: entry i labels series i. Every
 * change goes through a method synchronized on the instance, which updates both at the same index.
 */
public final class SeriesStore {
   private final List entries = Collections.synchronizedList(new ArrayList());
   private final ReplaceableSeriesCollection chart = new ReplaceableSeriesCollection();

   private SeriesStore() {
      chart.notifying = false;
   }

   public static TimeSeriesCollection getChart() {
      return INSTANCE.chart;
   }

   public static void notifyChanged() {
      SubscriberRegistrar.publish(new SeriesChangedEvent());
   }

   /**
    * Returns early when empty, so no change event fires for a no-op.
    */
   private synchronized void clearAll(boolean notifying) {
      if (entries.isEmpty()) {
         return;
      }
      entries.clear();
      chart.removeAllSeries();
      if (notifying) {
         notifyChanged();
      }
   }

   public static void clear(boolean notifying) {
      INSTANCE.clearAll(notifying);
   }

   private synchronized void addEntry2(NameToken token, TimeSeries series, boolean notifying) {
      entries.add(token);
      chart.addSeries(series);
      if (notifying) {
         notifyChanged();
      }
   }

   public static void addEntry(NameToken token, TimeSeries series, boolean notifying) {
      INSTANCE.addEntry2(token, series, notifying);
   }

   public static boolean containsEntry(NameToken token) {
      return INSTANCE.entries.contains(token);
   }

   public static int size() {
      return INSTANCE.entries.size();
   }

   /**
    * Does nothing on an empty store. Otherwise the head of both lists goes, keeping indexes
    * aligned.
    */
   private synchronized void removeFirst(boolean notifying) {
      if (entries.isEmpty()) {
         return;
      }
      entries.remove(0);
      chart.removeSeries(0);
      if (notifying) {
         notifyChanged();
      }
   }

   private static void removeFirst2(boolean notifying) {
      INSTANCE.removeFirst(notifying);
   }

   private static TimeSeries getSeries(int opt) {
      return INSTANCE.chart.getSeries(opt);
   }

   public static NameToken getEntry(int i) {
      return (NameToken) INSTANCE.entries.get(i);
   }

   public static List getEntries() {
      // Returns a copy, so callers can iterate without seeing later changes.
      return new ArrayList(INSTANCE.entries);
   }

   /**
    * Replaces only the chart series; `entries` is untouched and no event is published.
    */
   public static void setSeries(TimeSeries series, int opt) {
      synchronized (INSTANCE) {
         INSTANCE.chart.replaceSeries(series, opt);
      }
   }

   /**
    * Only the first equal token is removed. An event fires only when something was removed.
    */
   private synchronized void removeEntry2(NameToken token) {
      int pos = entries.indexOf(token);
      if (pos != -1) {
         entries.remove(pos);
         chart.removeSeries(pos);
         notifyChanged();
      }
   }

   public static void removeEntry(NameToken token) {
      INSTANCE.removeEntry2(token);
   }

   public static void swap(int a, int b) {
      INSTANCE.swapEntries(a, b);
   }

   /**
    * All four reads come before any write, so a bad index fails with nothing changed. The swap
    * also never reads a slot it already overwrote. `a == b` leaves everything as it was.
    */
   private synchronized void swapEntries(int a, int b) {
      NameToken ea = (NameToken) entries.get(a);
      NameToken eb = (NameToken) entries.get(b);
      TimeSeries sa = chart.getSeries(a);
      TimeSeries sb = chart.getSeries(b);

      entries.set(a, eb);
      entries.set(b, ea);

      chart.replaceSeries(sb, a);
      chart.replaceSeries(sa, b);

      notifyChanged();
   }

   public static final SeriesStore INSTANCE = new SeriesStore();
}

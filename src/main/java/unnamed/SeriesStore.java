/*
 * Keeps one process-wide list of NameToken entries beside a JFreeChart series collection, where
 * entry i belongs to series i. Every change to both goes through INSTANCE's monitor, either
 * through synchronized instance methods or, for setSeries, an explicit block on INSTANCE. This
 * keeps the two aligned by index. Changes can publish a SeriesChangedEvent through
 * SubscriberRegistrar.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public final class SeriesStore {
   /**
    * The list is synchronized, so reads made outside the INSTANCE lock, such as containsEntry and
    * size, are each atomic on their own.
    */
   private final List entries = Collections.synchronizedList(new ArrayList());
   private final ReplaceableSeriesCollection dataset = new ReplaceableSeriesCollection();

   private SeriesStore() {
      dataset.notifying = false;
   }

   public static TimeSeriesCollection getDataset() {
      return INSTANCE.dataset;
   }

   public static void notifyChanged() {
      SubscriberRegistrar.publish(new SeriesChangedEvent());
   }

   private synchronized void clearAll(boolean notifying) {
      // An empty store returns at once, so no event is published even when notifying is true.
      if (entries.isEmpty()) {
         return;
      }
      entries.clear();
      dataset.removeAllSeries();
      if (notifying) {
         notifyChanged();
      }
   }

   public static void clear(boolean notifying) {
      INSTANCE.clearAll(notifying);
   }

   private synchronized void addEntryAndSeries(NameToken token, TimeSeries series, boolean notifying) {
      entries.add(token);
      dataset.addSeries(series);
      if (notifying) {
         notifyChanged();
      }
   }

   public static void addEntry(NameToken token, TimeSeries series, boolean notifying) {
      INSTANCE.addEntryAndSeries(token, series, notifying);
   }

   public static boolean containsEntry(NameToken token) {
      return INSTANCE.entries.contains(token);
   }

   public static int size() {
      return INSTANCE.entries.size();
   }

   private synchronized void removeFirstEntryAndSeries(boolean notifying) {
      if (entries.isEmpty()) {
         return;
      }
      entries.remove(0);
      dataset.removeSeries(0);
      if (notifying) {
         notifyChanged();
      }
   }

   private static void removeFirst(boolean notifying) {
      INSTANCE.removeFirstEntryAndSeries(notifying);
   }

   private static TimeSeries getSeries(int index) {
      return INSTANCE.dataset.getSeries(index);
   }

   public static NameToken getEntry(int i) {
      return (NameToken) INSTANCE.entries.get(i);
   }

   public static List getEntries() {
      // Returns a copy, so callers can iterate over it while the store keeps changing.
      return new ArrayList(INSTANCE.entries);
   }

   public static void setSeries(TimeSeries series, int index) {
      synchronized (INSTANCE) {
         INSTANCE.dataset.replaceSeries(series, index);
      }
   }

   private synchronized void removeEntryAndSeries(NameToken token) {
      int pos = entries.indexOf(token);
      // An unknown token is ignored. A found token is removed from the same position in both
      // lists, and an event is always published.
      if (pos != -1) {
         entries.remove(pos);
         dataset.removeSeries(pos);
         notifyChanged();
      }
   }

   public static void removeEntry(NameToken token) {
      INSTANCE.removeEntryAndSeries(token);
   }

   public static void swap(int a, int b) {
      INSTANCE.swapEntries(a, b);
   }

   private synchronized void swapEntries(int a, int b) {
      // All four reads happen before any write, so a bad index fails before either list changes.
      // Swapping 0 and 1 turns entries [A, B] with series [a, b] into [B, A] with [b, a].
      NameToken ea = (NameToken) entries.get(a);
      NameToken eb = (NameToken) entries.get(b);
      TimeSeries sa = dataset.getSeries(a);
      TimeSeries sb = dataset.getSeries(b);

      entries.set(a, eb);
      entries.set(b, ea);

      dataset.replaceSeries(sb, a);
      dataset.replaceSeries(sa, b);

      notifyChanged();
   }

   public static final SeriesStore INSTANCE = new SeriesStore();
}

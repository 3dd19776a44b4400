/*
 * Simulates recording with a one-hour retention. It stores samples inside and beyond that limit
 * and hands the recorded range to RecordingState on the event thread. It then checks three things:
 * the old row is purged, the data range and window follow the newest sample, and the chart series
 * reaches it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Date;

import org.jfree.data.time.TimeSeries;
import org.junit.Test;

/** While recording, the data range and the chart grow, and data past the retention are purged. */
public class ChartsLiveTest extends ChartsTestBase {

    /**
     * The Threads_connected series is found through the index of its entry in SeriesStore.
     */
    private static TimeSeries connected() {
        return SeriesStore.getDataset().getSeries(SeriesStore.getEntries().indexOf(new NameToken("Threads_connected")));
    }

    /**
     * Start of the series' last period, in ms.
     */
    private static long lastTime() {
        return connected().getTimePeriod(connected().getItemCount() - 1).getFirstMillisecond();
    }

    @Test
    public void rangeGrowsAndOldDataArePurged() throws Exception {
        ProjectProperties.setDataRetentionTimeframe(3600000L);
        Field last = ChartController.class.getDeclaredField("lastRefresh");
        last.setAccessible(true);
        last.setLong(ChartController.getInstance(), 0L);

        // old lies beyond the one-hour retention, while recent1 and recent2 lie within it, with
        // recent1 the earlier of the two.
        long old = aligned(2 * 3600000L), recent1 = aligned(1800000L), recent2 = aligned(1500000L);
        storeValues(old, 1, "Threads_connected");
        storeValues(recent1, 2, "Threads_connected");
        storeValues(recent2, 4, "Threads_connected");
        // The recorder hands the stored range to RecordingState on the event thread.
        onEdt(() -> RecordingState.setRecordedRange(DataStorer.instance.recordedRange));

        assertEquals(0, count("SELECT COUNT(*) FROM custom_item_value WHERE created < FROM_MILLIS("
                + (System.currentTimeMillis() - 3600000L) + ")"));
        // Only the two recent rows remain.
        assertEquals(2, count("SELECT COUNT(*) FROM custom_item_value"));
        onEdt(() -> {
            assertEquals(new DateRange(new Date(recent1), new Date(recent2)), RangeModel.INSTANCE.getDataRange());
            // A tolerance of one SNAP allows for the alignment of the series period.
            assertEquals(recent2, lastTime(), SNAP);
        });

        long now = aligned(0);
        storeValues(now, 8, "Threads_connected");
        onEdt(() -> RecordingState.setRecordedRange(DataStorer.instance.recordedRange));
        onEdt(() -> {
            DateRange data = RangeModel.INSTANCE.getDataRange();
            // With a sample at now, the data range ends at now and is cut to exactly the one-hour
            // retention, and the window equals the data range.
            assertEquals(now, data.end.getTime());
            assertEquals(3600000L, data.getLength());
            assertEquals(data, RangeModel.INSTANCE.getWindowRange());
            assertEquals(now, lastTime(), SNAP);
        });
    }
}

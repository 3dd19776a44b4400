package unnamed;

import org.jfree.data.general.SeriesException;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;

/**
 * A {@link Handler} which writes values to a {@link TimeSeries}.
 */
public final class TimeSeriesAppender implements Handler {

/**
 * Creates a new <code>TimeSeriesAppender</code> object instance.
 *
 * @param ts The TimeSeries.
 */
public TimeSeriesAppender (TimeSeries ts) {
   this.series = ts;
}

/**
 * Adds a new data value to the series. If a value with the same
 * timestamp already exists in the series, the previous value is
 * replaced.
 *
 * @param timestamp the timestamp of the new value.
 * @param value the new value.
 */
@Override
public final void update (final long timestamp, final double value) {
   // Each distinct millisecond is its own period, so two updates collide only when their
   // timestamps are equal.
   final FixedMillisecond ms = new FixedMillisecond (timestamp);

   // Try and add the value to the series, but if the timestamp already
   // exists, then addOrUpdate it.
   try {
      // Passing false sends no series change event. A period that is already present makes add
      // throw SeriesException.
      this.series.add (ms, value, false);
   }
   catch (SeriesException se) {
      // Replaces the value already stored for that millisecond.
      this.series.addOrUpdate (ms, value);
   }
}

private TimeSeries getSeries () {
   return this.series;
}

public final TimeSeries series;

/**
 * Required by the {@link Handler} interface, but doesn't modify
 * this class' behaviour in any way.
 */
@Override
public final void reset () { }

@Override
public final void attach (final Handler s) {
   // This handler always refuses a successor, so it can only sit at the end of a handler chain.
   throw new IllegalArgumentException (
      "AggregatorTSOS must be the end of the chain");
}

}

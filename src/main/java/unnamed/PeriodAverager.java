package unnamed;

/**
 * Averages the incoming values over fixed periods of time and passes a single
 * value for each period to the next {@link Handler}.
 */
public final class PeriodAverager implements Handler {

/**
 * Creates a new <code>PeriodAverager</code> instance.
 *
 * @param range The date range over which the input values will come.
 * @param period The time period, in milliseconds, for which the values will be averaged.
 */
public PeriodAverager (final DateRange range, final long period) {
   this.period = period;
   // Periods are [nextStart, nextStart + period), aligned to the range start.
   this.nextStart = range.start.getTime ();
   this.started = false;
}

@Override
public final void reset () {
   if (this.count > 0) {
      // Flushes the unfinished last period, stamped with its start.
      this.next.update (this.nextStart, this.sum / this.count);
   }

   this.count = 0;
   this.sum = 0;
   this.max = 0;
   this.next.reset ();
}

@Override
public final void update (final long timestamp, final double value) {
   // Example: with start 0 and period 60, values at 10 and 50 followed by one at 130 emit their
   // average stamped 0. Empty period 60 is passed over with no output, and 130 lands in period
   // 120.
   while (timestamp >= this.nextStart + this.period) {
      if (this.count > 0) {
         this.next.update (this.nextStart, this.sum / this.count);
      }

      this.nextStart += this.period;
      this.count = 0;
      this.sum = 0;
      this.max = 0;
   }

   ++this.count;
   this.sum += value;
   this.max = Math.max (value, this.max);
}

private final long period;
private Handler next;

private long nextStart = 0;
private long count = 0;
private double sum = 0;
private double max = 0;
private final boolean started;

@Override
public final void attach (final Handler h) {
   if (this.next != null) {
      this.next.attach (h);
   }
   else {
      this.next = h;
   }
}

}

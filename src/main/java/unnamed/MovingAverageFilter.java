package unnamed;

/**
 * A <code>MovingAverageFilter</code> smooths the data it receives by passing
 * on the average of the most recent values.
 */
public final class MovingAverageFilter implements Handler {

/**
 * Creates a new <code>MovingAverageFilter</code> object instance.
 *
 * @param period The number of previous values the filter will use to
 * calculate its newest output.
 */
public MovingAverageFilter (final int period) {
   this.window = period;
   // The period must be at least 1. A value of 0 makes the modulo below throw ArithmeticException.
   this.buffer = new double[this.window];
}

@Override
public final void update (final long timestamp, final double value) {
   // Seeding every slot with the first value keeps early outputs from being pulled toward zero.
   if (this.filled == false) {
      for (int x = 0; x < this.window; ++x) {
         this.buffer[x] = value;
      }

      this.filled = true;
   }

   // Overwrites the oldest slot. Example, window 3: a first value of 6 outputs 6, and a following
   // 9 leaves 6, 6, 9 and outputs 7.
   ++this.index;
   this.index = this.index % this.window;
   this.buffer[this.index] = value;

   double sum = 0;

   for (final double i: this.buffer) {
      sum += i;
   }

   this.next.update (timestamp, sum / this.window);
}

private final int window;
private final double[] buffer;
private Handler next;
private boolean filled = false;
private int index;

@Override
public final void attach (final Handler h) {
   if (this.next != null) {
      this.next.attach (h);
   }
   else {
      this.next = h;
   }
}

/**
 * Forwards the reset to the next handler. The next value seeds the buffer again.
 */
@Override
public final void reset () {
   this.filled = false;
   this.next.reset ();
}

}

package unnamed;

/**
 * Fills the gaps between received values with zero values, spaced a fixed
 * step apart, and on reset keeps filling zeroes up to the end of the
 * <code>DateRange</code> it was created with.
 */
public final class ZeroFillFilter implements Handler {

/**
 * Creates a new <code>ZeroFillFilter</code> object instance.
 *
 * @param dr The date range over which the filter will generate
 * zero-valued outputs.
 * @param milliStep The time period that will elapse between
 * zero-value outputs this object produces.
 */
public ZeroFillFilter (final DateRange dr, final long milliStep) {
   super ();
   // The cursor is the next time a zero is due. It starts at the range start.
   this.cursor = dr.start.getTime ();
   this.end = dr.end.getTime ();
   this.step = milliStep;
}

/**
 * If there is a gap between this value and the last, then it fills
 * that gap with zeroes.
 */
@Override
public final void update (final long timestamp, final double value) {
   // Example: with start 0 and step 10, a value at 35 emits zeros at 0, 10, 20 and 30, then the
   // value, and moves the cursor to 45. A timestamp at or before the cursor emits no zeros.
   while (this.cursor < timestamp) {
      this.next.update (this.cursor, 0.0);
      this.cursor += this.step;
   }

   this.next.update (timestamp, value);
   this.cursor = timestamp + this.step;
}

/**
 * Adds zeroes from the last seen value up to the end of the DateRange,
 * then resets the next handler.
 */
@Override
public final void reset () {
   // The end is inclusive, so a cursor landing exactly on it still emits a zero.
   while (this.cursor <= this.end) {
      this.next.update (this.cursor, 0.0);
      this.cursor += this.step;
   }

   this.next.reset ();
}

private final long end;
private final long step;
private long cursor;
private Handler next;

@Override
public final void attach (final Handler h) {
   // Appends h after the last handler in the chain. A successor must be attached before update or
   // reset is called.
   if (this.next != null) {
      this.next.attach (h);
   }
   else {
      this.next = h;
   }
}

}

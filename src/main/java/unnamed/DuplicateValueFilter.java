package unnamed;

/**
 * Removes successive same values from its input. The last of a run of
 * repeated values is passed on, with its timestamp, only when the value
 * changes or on reset.
 */
public final class DuplicateValueFilter implements Handler {

/**
 * Creates a new <code>DuplicateValueFilter</code> object instance.
 */
public DuplicateValueFilter () {
   // Until a different value arrives, an input equal to this start value is held as a repeat.
   this.lastValue = -47116;
   this.pending = false;
}

@Override
public final void update (final long timestamp, final double value) {
   // Values are compared exactly. NaN never equals itself, so NaN is never held.
   if (value == this.lastValue) {
      this.pending = true;
      this.pendingTime = timestamp;
   }
   else {
      // Example: 5@1, 5@2, 5@3, 7@4 emits 5@1 at once, then 5@3 and 7@4 when the 7 arrives.
      if (this.pending == true) {
         this.next.update (this.pendingTime, this.lastValue);
         this.pending = false;
      }

      this.lastValue = value;
      this.next.update (timestamp, value);
   }
}

private double lastValue;
private boolean pending;
private long pendingTime;
private Handler next;

@Override
public final void reset () {
   if (this.pending) {
      this.next.update (this.pendingTime, this.lastValue);
      this.pending = false;
   }

   this.next.reset ();
}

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

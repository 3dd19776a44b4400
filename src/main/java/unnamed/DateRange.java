package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Immutable range between two dates, both ends included. <br>
 * The earlier of the two given dates always becomes the start.
 */
public final class DateRange {
    /**
     * Start and end are equal here, so isEmpty is true. Any other zero-length range is also empty.
     */
    public static final DateRange EMPTY = new DateRange(new Date(0), new Date(0));

    public final Date start;
    public final Date end;

    /**
     * The ends are swapped when given in reverse order, so start is never after end.
     */
    public DateRange(Date start, Date end) {
        if (start.after(end)) {
            Date temp = start;
            start = end;
            end = temp;
        }
        this.start = start;
        this.end = end;
    }

    /**
     * Length in milliseconds, 0 for an empty range.
     */
    public long getLength() {
        return end.getTime() - start.getTime();
    }

    private long getLengthSeconds() {
        return getLength() / 1000;
    }

    public final DateRange withEnd(Date end) {
        return new DateRange(start, end);
    }

    public final DateRange withStart(Date start) {
        return new DateRange(start, end);
    }

    private DateRange shift(long millis) {
        return new DateRange(new Date(start.getTime() + millis), new Date(end.getTime() + millis));
    }

    /**
     * Aligns start and end to multiples of the given step. <br>
     * The flags choose whether each end is rounded down or up.
     *
     * @param step the step in milliseconds
     * @param roundStartDown true to round the start down, false to round it up
     * @param roundEndUp true to round the end up, false to round it down
     * @return the aligned range
     */
    public final DateRange snap(long step, boolean roundStartDown, boolean roundEndUp) {
        DateRange r = this;

        // Example with step 1000 and start 2500: the overlap is 500, so the start becomes 2000 with
        // roundStartDown or 3000 without. An end of 4200 becomes 5000 with roundEndUp or 4000
        // without. step must not be 0.
        long overlap = start.getTime() % step;
        if (overlap != 0) {
            r = r.withStart(new Date(r.start.getTime() - overlap + (roundStartDown ? 0 : step)));
        }
        // Rounding the start up can move it past the end, and the constructor then swaps them.
        // That is why this reads r.end, not this.end.
        overlap = r.end.getTime() % step;
        if (overlap != 0) {
            r = r.withEnd(new Date(r.end.getTime() - overlap + (roundEndUp ? step : 0)));
        }

        return r;
    }

    public final boolean isEmpty() {
        return start.equals(end);
    }

    /**
     * @param other the date range to check
     * @return true if <code>other</code> is a subrange of <code>this</code>
     */
    public final boolean contains(DateRange other) {
        return !other.start.before(start) && !other.end.after(end);
    }

    private boolean overlaps(DateRange other) {
        // True when other starts strictly inside this range, ends strictly inside it, or covers it
        // entirely.
        return (containsDate(other.start) && other.start.after(start)) || (containsDate(other.end) && other.end.before(end)) || other.contains(this);
    }

    /**
     * Returns the parts of other that lie outside this range: zero, one or two ranges.
     */
    private List subtract(DateRange other) {
        List result = new ArrayList();
        // Ranges intersect
        if (overlaps(other)) {
            if (!contains(other)) {
                // Keep the parts of other outside this range
                if (other.start.before(start)) {
                    result.add(new DateRange(other.start, start));
                }
                if (other.end.after(end)) {
                    result.add(new DateRange(end, other.end));
                }
            }
        } else {
            // No intersection add full other range
            result.add(other);
        }
        return result;
    }

    /**
     * Clamps each end of other to this range. Ranges that do not meet yield an empty range at the
     * nearer end of this range.
     */
    public final DateRange intersect(DateRange other) {
        Date otherStart = other.start;
        Date otherEnd = other.end;

        if (otherStart.before(start)) {
            otherStart = start;
        }

        if (otherEnd.after(end)) {
            otherEnd = end;
        }

        return new DateRange(clamp(otherStart), clamp(otherEnd));
    }

    /**
     * Returns a date if it's inside the range, otherwise returns the end of the range that is closest to the date.
     *
     * @param date the date to be clamped
     */
    private Date clamp(Date date) {
        if (date.before(start)) {
            return start;
        } else if (date.after(end)) {
            return end;
        }
        return date;
    }

    public final boolean containsDate(Date date) {
        return !date.before(start) && !date.after(end);
    }

    @Override
    public final String toString() {
        // A new SimpleDateFormat is made per call, since instances are not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = format.format(start);
        String e = format.format(end);
        // strip out common
        if (s.substring(0, 11).equals(e.substring(0, 11))) {
            e = e.substring(11);
        }
        return "[" + s + " - " + e + "]";
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same two fields as equals, keeping the two consistent.
        result = prime * result + end.hashCode();
        result = prime * result + start.hashCode();
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DateRange other = (DateRange) obj;
        if (!end.equals(other.end)) {
            return false;
        }
        if (!start.equals(other.start)) {
            return false;
        }
        return true;
    }
}

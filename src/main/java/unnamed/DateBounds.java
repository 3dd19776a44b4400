package unnamed;

import java.util.Date;

/**
 * Class for watching the min/max of a series of dates.
 */
public final class DateBounds {

    public Date earliest;
    public Date latest;

    /**
     * Null dates are ignored. Both fields stay null until the first non-null date, and an equal
     * date keeps the instance stored earlier.
     */
    public final void extend(Date d) {
        if (d == null) {
            return;
        }
        if (earliest == null || earliest.after(d)) {
            earliest = d;
        }
        if (latest == null || latest.before(d)) {
            latest = d;
        }
    }

    /** Might not be initialized, null for empty series */
    private Date getEarliest() {
        return earliest;
    }

    /** Might not be initialized, null for empty series */
    private Date getLatest() {
        return latest;
    }

}

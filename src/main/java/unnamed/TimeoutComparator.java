/*
 * Orders Timeout objects by ascending deadline; a non-Timeout argument throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;

final class TimeoutComparator implements Comparator {
    private static int compareDeadlines(Timeout t0, Timeout t1) {
        if (t0.deadline > t1.deadline)
            return 1;
        if (t0.deadline == t1.deadline)
            return 0;
        return -1;
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        Timeout t0 = (Timeout) arg0;
        Timeout t1 = (Timeout) arg1;
        int res;
        // Compares rather than subtracts, so deadlines far apart can't overflow into a wrong sign.
        if (t0.deadline > t1.deadline)
            res = 1;
        else if (t0.deadline == t1.deadline)
            res = 0;
        else
            res = -1;
        return res;
    }
}

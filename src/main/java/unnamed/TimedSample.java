/*
 * Immutable holder of a SlowQueryDao source, a float ratio and a Date, read through getters; the
 * constructor is private.
 */
package unnamed;

import java.util.Date;

public final class TimedSample {

    private SlowQueryDao source;
    private float ratio;
    private Date time;

    private TimedSample(SlowQueryDao source, float ratio, Date time) {
        this.source = source;
        this.ratio = ratio;
        this.time = time;
    }

    public final Date getTime() {
        return this.time;
    }

    public final float getRatio() {
        return this.ratio;
    }

    public final SlowQueryDao getSource() {
        return this.source;
    }
}

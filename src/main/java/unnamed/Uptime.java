/*
 * Counts whole seconds since this class was initialized, truncating the millisecond difference.
 * For example, 2999 ms yields 2.
 */
package unnamed;

public final class Uptime {
    private static long START_TIME = System.currentTimeMillis();


    public static int getUptimeSeconds() {
        return (int) (getElapsedMillis() / 1000);
    }

    private static long getElapsedMillis() {
        return System.currentTimeMillis() - START_TIME;
    }
}

/*
 * Converts between whole seconds and Date values counted from the epoch, and renders a duration in
 * milliseconds as an optional day part followed by zero-padded hours, minutes and seconds
 * separated by colons.
 */
package unnamed;

import java.util.Date;

public final class DurationFormat {
    private static Date dateFromSeconds(int secs) {
        // Multiplying by 1000L widens to long before the product, so second counts above about 24
        // days do not overflow int.
        return new Date(secs * 1000L);
    }

    private static int secondsFromDate(Date d) {
        return (int) (d.getTime() / 1000);
    }

    private static String formatDuration(long dur) {
        StringBuilder result = new StringBuilder();
        // Example: 90061000 ms gives 1 day, so the one-day message is added, then hours 1, minutes
        // 1 and seconds 1 print as 01:01:01.
        long days = dur / 1000L / 60 / 60 / 24;
        if (days > 1)
            result.append(Messages.format("comp.date.manydays", days));
        else if (days == 1)
            result.append(Messages.format("comp.date.oneday", days));
        long hours = (dur / 1000L / 60 / 60) % 24;
        if (hours < 10)
            result.append("0");
        result.append(hours);
        result.append(":");
        long minutes = (dur / 1000L / 60) % 60;
        if (minutes < 10)
            result.append("0");
        result.append(minutes);
        result.append(":");
        long seconds = (dur / 1000L) % 60;
        if (seconds < 10)
            result.append("0");
        result.append(seconds);
        return result.toString();
    }
}

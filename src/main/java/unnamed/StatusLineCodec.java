/*
 * Reads and writes a ProcessListItem as one tab-separated line: timestamp, thread id, user, host,
 * port, schema, command, time, state, then info. Info comes last because it may itself contain
 * tabs, which parse restores by rejoining every field from index 9 on.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class StatusLineCodec implements LineCodec {
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public final ProcessListItem parse(String line) throws ParseException {
        if (line == null) {
            throw new NullPointerException("line cannot be null");
        }
        try {
            // Limit -1 keeps trailing empty fields, so a blank state or an empty info still
            // occupies its position.
            String[] split = line.split("\t", -1);

            Date created = dateFormat.parse(split[0]);
            long threadId = Long.parseLong(split[1]);

            String user = split[2];
            String host = split[3];
            int port = Integer.parseInt(split[4]);

            String schema = split[5];
            String command = split[6];

            int time = Integer.parseInt(split[7]);
            String state = split[8];

            // For example, fields 9 and 10, "SELECT 1" and "x", become "SELECT 1\tx". With only
            // nine fields the loop never runs and info is empty.
            String info = joinFrom("\t", split, split.length - 1);

            return new ProcessListItem(command, created, host, port, info, schema, state, threadId, time, user);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new ParseException("Failed to parse line " + line + " - " + e, 0);
        }
    }

    private static String joinFrom(String sep, String[] split, int lastIdx) {
        StringBuilder info = new StringBuilder();

        for (int i = 9; i <= lastIdx; i++) {
            info.append(split[i]);

            if (i < lastIdx) {
                info.append(sep);
            }
        }
        return info.toString();
    }

    /**
     * info is written last and raw, matching the rejoin in parse.
     */
    public final String formatRecord(ProcessListItem record) {
        StringBuilder builder = new StringBuilder();
        builder.append(dateFormat.format(record.created));
        builder.append("\t").append(record.threadId);

        builder.append("\t").append(record.user);
        builder.append("\t").append(record.host);
        builder.append("\t").append(record.port);

        builder.append("\t").append(record.schema);
        builder.append("\t").append(record.command);

        builder.append("\t").append(record.time);
        builder.append("\t").append(record.state);
        builder.append("\t").append(record.info);

        return builder.toString();
    }

    @Override
    public final String format(Object lineEntity) {
        return formatRecord((ProcessListItem) lineEntity);
    }
}

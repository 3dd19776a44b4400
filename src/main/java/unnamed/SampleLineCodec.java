/*
 * Reads and writes an OpenTableSnapshotData as one tab-separated line: timestamp, long duration,
 * then a counted list of key/value pairs. parse walks the fields with a running index, and
 * formatRecord writes them in the order parse reads them. A null line throws NullPointerException,
 * and bad numbers or missing fields become a ParseException.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class SampleLineCodec implements LineCodec {
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public final OpenTableSnapshotData parse(String line) throws ParseException {
        if (line == null) {
            throw new NullPointerException("line cannot be null");
        }
        try {
            String[] split = line.split("\t");
            // j always points at the next unread field; each read post-increments it.
            int j = 0;

            Date date = dateFormat.parse(split[j++]);
            long duration = Long.parseLong(split[j++]);

            List rows = new ArrayList();
            // size is read once, before the loop. For example, "2 k1 1.0 k2 3.5" yields two rows.
            // Fields past the list are ignored, and too few fields throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 0, size = Integer.parseInt(split[j++]); i < size; i++) {
                String key = split[j++];
                Double val = Double.parseDouble(split[j++]);
                rows.add(new MetricValue(key, val));
            }
            return new OpenTableSnapshotData(rows, date, duration);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new ParseException("Failed to parse line " + line + " - " + e.getMessage(), 0);
        }
    }

    public final String formatRecord(OpenTableSnapshotData record) {
        StringBuilder builder = new StringBuilder();
        builder.append(dateFormat.format(record.timestamp));
        builder.append("\t").append(record.duration);
        builder.append("\t").append(record.rows.size());

        Iterator iterator = record.rows.iterator();
        while (iterator.hasNext()) {
            MetricValue v = (MetricValue) iterator.next();
            builder.append("\t").append(v.key);
            builder.append("\t").append(v.value);
        }
        return builder.toString();
    }

    @Override
    public final String format(Object lineEntity) {
        return formatRecord((OpenTableSnapshotData) lineEntity);
    }
}

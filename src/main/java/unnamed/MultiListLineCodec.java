/*
 * Reads and writes an ItemValuePairData as one tab-separated line holding a timestamp, a long id
 * and two counted lists of key/value pairs: values first, then labels. parse walks the fields with
 * parseSamples, and formatRecord writes them in the same order with appendSamples.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class MultiListLineCodec implements LineCodec {
    /**
     * The same pattern serves both directions, so the milliseconds survive writing a record and
     * reading it back.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public final ItemValuePairData parse(String line) throws ParseException {
        if (line == null) {
            throw new NullPointerException("line cannot be null");
        }
        try {
            // split without a limit drops trailing empty fields; a field that is then missing
            // surfaces as ArrayIndexOutOfBoundsException and is wrapped below.
            String[] split = line.split("\t");
            Date date = dateFormat.parse(split[0]);
            long id = Long.parseLong(split[1]);

            // The values list starts at index 2 with its count.
            List values = parseSamples(split, 2);
            // The second count follows the first count and its pairs. With 2 values it sits at
            // index 2 + 1 + 4 = 7.
            List labels = parseSamples(split, 3 + values.size() * 2);

            return new ItemValuePairData(values, labels, date, id);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // A ParseException from dateFormat.parse passes through unwrapped; only number and
            // index errors are converted here.
            throw new ParseException("Failed to parse line " + line + " - " + e.getMessage(), 0);
        }
    }

    /**
     * Reads the count at split[i], then that many key/value pairs from the fields after it. For
     * example, the fields 2, a, 1.0, b, 2.5 yield two MetricValues. A count of zero or below
     * returns an empty list.
     */
    private static List parseSamples(String[] split, int i) {
        List samples = new ArrayList();
        int count = Integer.parseInt(split[i]);
        i++;
        for (int j = 0; j < count; j++) {
            String key = split[i];
            Double val = Double.parseDouble(split[i + 1]);
            i += 2;
            samples.add(new MetricValue(key, val));
        }
        return samples;
    }

    public final String formatRecord(ItemValuePairData record) {
        StringBuffer builder = new StringBuffer();
        builder.append(dateFormat.format(record.date));
        builder.append("\t").append(record.id);

        appendSamples(builder, record.values);
        appendSamples(builder, record.labels);

        return builder.toString();
    }

    /**
     * Writes a tab and the size, then each key and value; an empty list writes only 0.
     */
    private static void appendSamples(StringBuffer builder, List values) {
        builder.append("\t").append(values.size());

        Iterator it = values.iterator();
        while (it.hasNext()) {
            MetricValue v = (MetricValue) it.next();
            builder.append("\t").append(v.key);
            builder.append("\t").append(v.value);
        }
    }

    @Override
    public final String format(Object lineEntity) {
        return formatRecord((ItemValuePairData) lineEntity);
    }
}

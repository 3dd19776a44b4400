/*
 * Wraps an integer command id with value-based equality and hashing, and also carries static text
 * helpers that keep no state between calls. formatLabel builds on wrapLines, which breaks text
 * into lines of at most 8 characters. wrapWords wraps on locale word boundaries and uses
 * trimLeadingSpaces so that wrapped lines do not start with spaces. formatColumns aligns
 * tab-delimited lines: columnWidths measures each column first, then padTo pads every cell except
 * the last one on each line.
 */
package unnamed;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CommandId {

    /**
     * hashCode and equals unbox this field, so they throw NullPointerException while it is null,
     * as it is after the no-argument constructor.
     */
    public Integer value;

    public CommandId(int value) {
        this.value = value;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // The classes must match exactly, so an instance of any other id type never equals a
        // CommandId, even if it holds the same number.
        if (getClass() != object.getClass()) {
            return false;
        }
        CommandId other = (CommandId) object;
        return this.value.equals(other.value);
    }

    /**
     * Scans the text once and keeps lastspace as the most recent space on the current line. When a
     * line would pass 8 characters, it turns that space into a newline, or inserts a newline if
     * the line has no space. Example: "hello world foo" becomes "hello\nworld\nfoo", and
     * "abcdefghij" becomes "abcdefgh\nij".
     */
    public static String wrapLines(String s) {
        StringBuilder builder = new StringBuilder(s);
        int lastspace = -1;
        int linepos = 0;
        for (int i = 0; i < builder.length(); i++) {
            if (builder.charAt(i) == ' ') {
                lastspace = i;
            } else if (builder.charAt(i) == '\n') {
                lastspace = -1;
                linepos = i + 1;
            }

            // This is true once the current line would hold a ninth character, so every line keeps
            // at most 8 characters.
            if (i > linepos + 8 - 1) {
                if (lastspace != -1) {
                    builder.setCharAt(lastspace, '\n');
                    linepos = lastspace + 1;
                    lastspace = -1;
                } else {
                    // The insert shifts the current character one place right, and the loop's
                    // increment then revisits it as the first character of the new line.
                    builder.insert(i, '\n');
                    linepos = i + 1;
                }
            }
        }

        return builder.toString();
    }

    /**
     * The text wrapped by wrapLines as HTML for a label, one line per break.
     */
    public static String formatLabel(String s) {
        return "<html>" + wrapLines(s).replace("\n", "<br>") + "</html>";
    }

    /**
     * The word BreakIterator returns the runs of spaces as their own segments, and line length is
     * counted in characters. Example with width 9 and "the quick brown": "the quick" fills 9, the
     * following space forces a break and is trimmed to nothing, and "brown" starts the next line,
     * giving "the quick\nbrown".
     */
    public static String wrapWords(String str, int wrapWidth) {
        BreakIterator boundary = BreakIterator.getWordInstance(Messages.getLocale());
        boundary.setText(str);
        int start = boundary.first();
        int end = boundary.next();

        StringBuilder sb = new StringBuilder();
        int lineCharCount = 0;

        // loop through each word, inserting a newline before a word
        // whenever it would push the line past the wrap width
        while (end != BreakIterator.DONE) {
            String word = str.substring(start, end);

            boolean lineIsEmpty = (lineCharCount == 0);
            // When a word longer than the width turns up mid-line, the code below starts a new
            // line for it and the count then exceeds the width, so the next word wraps as well.
            if (lineIsEmpty && word.length() > wrapWidth) {
                // word is too long to fit onto any line, so it gets a line of its own
                sb.append(trimLeadingSpaces(word));
                sb.append('\n');
                lineCharCount = 0;
            } else {
                if (lineCharCount + word.length() > wrapWidth) {
                    // if we're past the wrapping point, then move to the next line
                    sb.append('\n');
                    lineCharCount = 0;
                    lineIsEmpty = true;
                }

                if (lineIsEmpty) {
                    word = trimLeadingSpaces(word);
                }

                lineCharCount += word.length();
                sb.append(word);
            }

            start = end;
            end = boundary.next();
        }

        return sb.toString();
    }

    /**
     * Removes only ' ' characters and leaves tabs and newlines. Null and empty input are returned
     * unchanged.
     */
    private static String trimTrailingSpaces(String in) {
        if (in == null || "".equals(in)) {
            return in;
        }

        // trim right
        int i = in.length();
        while (i > 0 && in.charAt(i - 1) == ' ') {
            i--;
        }
        return in.substring(0, i);
    }

    private static String trimLeadingSpaces(String in) {
        if (in == null || "".equals(in)) {
            return in;
        }

        // trim left
        int i = 0;
        while (i < in.length() && in.charAt(i) == ' ') {
            i++;
        }
        return in.substring(i);
    }

    /**
     * Every cell except the last on each line is padded to its column's maximum width plus 2.
     * Example: for "a\tbb" and "ccc\td" the widths are [3, 1], so the first line becomes "a"
     * followed by four spaces and then "bb". Every output line ends with "\n".
     */
    private static String formatColumns(String input) {
        // find columns widths
        List<Integer> colWidths = columnWidths(input);

        // format each line a little differently
        StringBuilder sb = new StringBuilder();
        for (String s : input.split("\n")) {
            String[] cols = s.split("\t");
            for (int i = 0; i < cols.length; i++) {
                if (i < cols.length - 1) {
                    padTo(sb, cols[i], colWidths.get(i) + 2);
                } else {
                    sb.append(cols[i]);
                }
            }
            sb.append("\n");
        }

        return sb.toString();
    }

    private static void padTo(StringBuilder sb, String str, int count) {
        sb.append(str);
        // If the text is already longer than count, n is negative and no padding is added.
        for (int i = 0, n = count - str.length(); i < n; i++) {
            sb.append(" ");
        }
    }

    /**
     * Determine the sizes of the columns in a delimited string.
     * @param input input string
     * @return list of column widths, one per column
     */
    private static List<Integer> columnWidths(String input) {
        // A line with fewer columns leaves the widths of the later columns untouched, so each
        // entry is the maximum length seen at that index across all lines.
        List<Integer> list = new ArrayList<Integer>();

        for (String line : input.split("\n")) {
            String[] cols = line.split("\t");
            for (int i = 0; i < cols.length; i++) {
                if (list.size() <= i) {
                    list.add(cols[i].length());
                } else {
                    Integer num = list.get(i);
                    if (num < cols[i].length()) {
                        list.set(i, cols[i].length());
                    }
                }
            }
        }

        return list;
    }

    public static String escapeHtml(String data) {
        // The ampersand is replaced first so that the entities added by the later replacements are
        // not escaped a second time.
        return data.replaceAll("&", "&amp;")
            .replaceAll("<", "&lt;")
            .replaceAll(">", "&gt;")
            .replaceAll("\"", "&quot;");
    }

    /**
     * The delimiter goes only between elements, so an empty collection gives "". Each element is
     * appended through StringBuilder.append, so a null element appears as "null".
     */
    public static String join(Collection<?> coll, String delim) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> iter = coll.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next());
            if (iter.hasNext()) {
                sb.append(delim);
            }
        }
        return sb.toString();
    }

    public CommandId() {
    }
}

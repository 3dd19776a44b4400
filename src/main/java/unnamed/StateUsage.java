package unnamed;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * One row of the top-states list
 */
public class StateUsage {
	/** State */
	public StateRef state;

	/** Count */
	private int count;

	/** Ratio */
	public double ratio;

	/** Duration */
	public long duration;

	/**
	 * Constructor
	 * @param state state
	 * @param count count
	 * @param ratio ratio
	 * @param duration duration
	 */
	public StateUsage(StateRef state,
			                    int count, double ratio, long duration) {
		super();
		this.state = state;
		this.count = count;
		this.ratio = ratio;
		this.duration = duration;
	}

	/**
	 * @return the duration
	 */
	private long getDuration() {
		return duration;
	}

	/**
	 * @return the count
	 */
	private int getCount() {
		return count;
	}

	/**
	 * @return the ratio
	 */
	private double getRatio() {
		return ratio;
	}

	/**
	 * @return the state
	 */
	private StateRef getState() {
		return state;
	}

	/**
	 * Empty constructor
	 */
	public StateUsage() {
	}

	/**
	 * Word wraps text
	 * @param sql sql
	 */
	private static String wrapText(String sql) {
		// Breaks lines longer than 8 characters. It uses the line's last space when there is one
		// and otherwise inserts a newline. For example "aaaa bbbbbb" becomes "aaaa\nbbbbbb", and
		// "abcdefghij" becomes "abcdefgh\nij".
		StringBuilder buf = new StringBuilder(sql);
		int wrapAt = 8;

		int lastSpace = -1;
		int lastLine = 0;

		for (int i = 0; i < buf.length(); i++) {
			if (buf.charAt(i) == ' ') {
				lastSpace = i;
			} 
			else if (buf.charAt(i) == '\n') {
				lastSpace = -1;
				lastLine = i + 1;
			}

			// This is true once i reaches the ninth character of the current line.
			if (i > lastLine + wrapAt - 1) {
				if (lastSpace != -1) {
					buf.setCharAt(lastSpace, '\n');
					lastSpace++;
					lastLine = lastSpace;
					lastSpace = -1;
				} 
				else {
					// The newline lands at i and the old character moves to i+1, which starts the
					// new line. The loop never rescans the inserted newline.
					buf.insert(i, '\n');
					lastLine = i + 1;
				}
			}
		}

		sql = buf.toString();

		return sql;
	}

	/**
	 * Updates text to be word-wrapped.
	 * Does not break words.
	 * @param text text
	 * @param maxWidth width
	 * @return string
	 */
	private static String wrapWords(String text, int maxWidth) {
		// Word boundaries follow the Messages locale. A word longer than maxWidth at the start of
		// a line is trimmed and put on its own line, and lineSize stays 0.
		BreakIterator wb = BreakIterator.getWordInstance(Messages
				.getLocale());

		wb.setText(text);

		int start = wb.first();
		int end = wb.next();

		int lineSize = 0;

		StringBuilder paragraph = new StringBuilder();

		while (end != BreakIterator.DONE) {
			String word = text.substring(start, end);
			
			if (lineSize == 0 &&
					word.length() > maxWidth) {
				paragraph.append(trimLeading(word));
				paragraph.append('\n');
			}
			else {
				// A word that would overflow starts a new line. Its leading spaces are then
				// dropped, so lines never begin with a space.
				if (lineSize + word.length() > maxWidth) {
					paragraph.append('\n');
					lineSize = 0;
				}

				if (lineSize == 0) {
					word = trimLeading(word);
				}
				
				lineSize += word.length();
				
				paragraph.append(word);
			}

			start = end;
			end = wb.next();
		}

		return paragraph.toString();
	}

	/**
	 * Trim trailing spaces from string
	 * @param string string
	 */
	private static String trimTrailing(String string) {
		// Removes only ' ', not other whitespace as String.trim would. Null and "" come back
		// unchanged, and an all-space string becomes "".
		if ((string != null) && !"".equals(string)) { //$NON-NLS-1$

			int pos = 0;
			int countSymbols = string.length();

			while (pos < countSymbols &&
					       string.charAt(countSymbols - 1 - pos) == ' ') {
				pos++;
			}

			return string.substring(0, countSymbols - pos);
		}
		return string;
	}

	/**
	 * Trim leading spaces
	 * @param string string
	 */
	private static String trimLeading(String string) {
		// Removes only leading ' '. Null and "" are returned unchanged.
		if ((string != null) && !"".equals(string)) {

			int idx;
			for (idx = 0; idx < string.length(); idx++) {
				if (string.charAt(idx) != ' ') {
					break;
				}
			}

			return string.substring(idx);
		}

		return string;
	}

	/**
	 * Formats tab-separated columns into padded columns
	 * @param data data
	 * @return string
	 */
	private static String formatColumns(String data) {
		// Each column except the last is padded to its widest cell plus 2. For example
		// "a\tb\nccc\td" gives "a    b\nccc  d\n". The output always ends with a newline.
		List widths = columnWidths(data);

		StringBuilder buf = new StringBuilder();

		// Lines are split the same way as in columnWidths, so widths.get(i) matches column i.
		String[] lines = data.split("\n"); //$NON-NLS-1$

		for (String line : lines) {
			String[] cols = line.split("\t"); //$NON-NLS-1$

			for (int i = 0; i < cols.length; i++) {
				String col = cols[i];
				if (i < cols.length - 1) {
					appendPadded(buf, col, (Integer) widths.get(i) + 2);
				} 
				else {
					buf.append(col);
				}
			}
			buf.append("\n"); //$NON-NLS-1$
		}

		data = buf.toString();
		return data;
	}

	/**
	 * Appends string padded up to new length
	 * @param buf buf
	 * @param string string
	 * @param newLen len
	 */
	private static void appendPadded(StringBuilder buf, String string,
			int newLen) {
		buf.append(string);

		// If the string is already at or past newLen, padLen is zero or negative and nothing is
		// added.
		int padLen = newLen - string.length();

		for (int i = 0; i < padLen; i++) {
			buf.append(" ");
		}
	}

	/**
	 * Gets widths of columns in data
	 * @param data data
	 * @return list of integers
	 */
	private static List columnWidths(String data) {
		List widths = new ArrayList();

		String[] lines = data.split("\n"); //$NON-NLS-1$

		for (String line : lines) {
			String[] cols = line.split("\t"); //$NON-NLS-1$

			for (int i = 0; i < cols.length; i++) {
				String col = cols[i];

				if (widths.size() <= i) {
					widths.add(col.length());
				} 
				else {
					if (((Integer) widths.get(i)).intValue() < col.length()) {
						widths.set(i, col.length());
					}
				}
			}
		}
		return widths;
	}

	/**
	 * Escape characters for HTML
	 * @param line line
	 * @return escaped line
	 */
	private static String escapeHtml(String line) {
		// & must be replaced first. Otherwise the & in the entities added below would be escaped a
		// second time.
		line = line.replaceAll("&", "&amp;"); //$NON-NLS-1$ //$NON-NLS-2$
		line = line.replaceAll("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
		line = line.replaceAll(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
		line = line.replaceAll("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
		return line;
	}

	/**
	 * Joins collection of strings with separator
	 * @param list list
	 * @param separator separator
	 * @return string
	 */
	private static String joinWith(Collection list, String separator) {
		StringBuilder buffer = new StringBuilder();

		// The separator goes only between elements. An empty collection gives "".
		Iterator i = list.iterator();

		while (i.hasNext()) {
			buffer.append(i.next());
			if (i.hasNext()) {
				buffer.append(separator);
			}
		}

		return buffer.toString();
	}
}

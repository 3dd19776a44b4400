package unnamed;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Plain text helpers: wrapping, trimming and column alignment.
 *
 */
public final class TextFormatter {
  /**
   * Simple word wrap approach. Breaks at the last space before the target
   * width, or inside the line when it has no space.
   */
  private static String wrapLines(String input) {
    // Lines are wrapped at a fixed width of 8 characters.
    final int targetSize = 8;

    StringBuilder s = new StringBuilder(input);

    int lastblankspace = -1;
    int beginLine = 0;
    // s.length() is read on every pass because inserts grow the buffer.
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == ' ') {
        lastblankspace = i;
      }
      else if (s.charAt(i) == '\n') {
        lastblankspace = -1;
        beginLine = i + 1;
      }
      // The line exceeds 8 characters. For "aaa bbbbbb", at i = 8 the space at index 3 becomes a
      // newline.
      if (i > beginLine + targetSize - 1) {
        if (lastblankspace != -1) {
          s.setCharAt(lastblankspace, '\n');
          beginLine = lastblankspace + 1;
          lastblankspace = -1;
        }
        else {
          // No space on the line, so break before the current character: a 10-letter word splits
          // into 8 and 2.
          s.insert(i, '\n');
          beginLine = i + 1;
        }
      }
    }
    return s.toString();
  }

  private static String wrapWords(String input, int lineLength) {
    // Word boundaries follow the message locale; spaces and punctuation come back as separate
    // segments.
    BreakIterator b = BreakIterator.getWordInstance(Messages.getLocale());
    b.setText(input);
    int firstIndex = b.first();
    int secondIndex = b.next();
    int totalLength = 0;
    StringBuilder sb = new StringBuilder();
    while (secondIndex != BreakIterator.DONE) {
      String word = input.substring(firstIndex, secondIndex);
      // totalLength stays 0 after an overlong word, so the next word starts the next line.
      if (totalLength == 0 && word.length() > lineLength) {
        // A word wider than the line goes on a line of its own.
        word = trimLeading(word);
        sb.append(word).append('\n');
      }
      else {
        // With lineLength 10, "hello world" becomes "hello \nworld"; only leading spaces of a new
        // line are trimmed.
        if (totalLength + word.length() > lineLength) {
          sb.append('\n');
          totalLength = 0;
        }
        if (totalLength == 0) {
          word = trimLeading(word);
        }
        totalLength+=word.length();
        sb.append(word);
      }
      firstIndex = secondIndex;
      secondIndex = b.next();
    }

    return sb.toString();
  }
  
  private static String trimTrailing(String line) {
    if (line == null || "".equals(line))
      return line;
    int i = line.length();
    // Only spaces are removed, not tabs or other whitespace.
    while (i > 0 && line.charAt(i - 1) == ' ')
      i--;
    return line.substring(0, i);
  }
  
  private static String trimLeading(String line) {
    if (line == null || "".equals(line))
      return line;
    int i = 0;
    while (i < line.length() && line.charAt(i) == ' ')
      i++;
    return line.substring(i);
  }  

  /**
   * To align text use string with tabs.
   * 
   * Accomplish padding with extra spaces. Space sensitive.
   */
  private static String alignColumns(String s) {
    // First pass: find max column widths
    // The input is chunked into lines. The lines are split at tabs
    String[] lines = s.split("\n");
    // ls holds the widest entry of column i over all lines; lines may have different column
    // counts.
    List<Integer> ls = new  ArrayList<Integer>();
    for (String line : lines) {
      // split drops trailing empty strings, so "a\t\t" has one column.
      String[] cols = line.split("\t");
      for (int i = 0; i < cols.length; i++) {
        if(ls.size() <= i) {
          ls.add(cols[i].length());
        }
        else {
          if (ls.get(i) < cols[i].length()) {
            ls.set(i, cols[i].length());
          }
        }
      }
    }

    // Second pass: spacing. Include padding between columns.
    List<Integer> widths = ls;
    StringBuilder sb = new StringBuilder();
    for (String line : s.split("\n")) {
      String[] cols = line.split("\t");
      for (int i = 0; i < cols.length; i++) {
        // The last column is not padded. Others get width + 2, e.g. width 5 and "ab" give "ab"
        // followed by 5 spaces.
        if (i < cols.length-1)
          appendPadded(sb, cols[i], widths.get(i)+2);
        else
          sb.append(cols[i]);
      }
      sb.append("\n");
    }
    return sb.toString();
  }

  /**
   * Util for alignColumns(). Space sensitive.
   * @param sb
   * @param col
   * @param finalLength
   */
  private static void appendPadded(StringBuilder sb, String col, int finalLength) {
    sb.append(col);
    int l = col.length();
    for (int i = 0; i < finalLength - l; i++) {
      sb.append(" ");
    }
  }

  /**
   * Returns the widest entry of each tab-separated column.
   * @param s
   * @return
   */
  @SuppressWarnings("unused")
private static List columnWidths(String s) {
    // The input is chunked into lines. The lines are split at tabs
    String[] lines = s.split("\n");
    List<Integer> ls = new  ArrayList<Integer>();
    for (String line : lines) {
      String[] cols = line.split("\t");
      for (int i = 0; i < cols.length; i++){
        if(ls.size() <= i) {
          ls.add(cols[i].length());
        }
        else {
          if (ls.get(i) < cols[i].length()) {
            ls.set(i, cols[i].length());
          }
        }
      }
    }
    return ls;
  }

  private static String escapeHtml(String s) {
    // & is replaced first so the ampersands of the entities added afterwards are not escaped
    // again.
    return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">",
                                                                         "&gt;").replaceAll("\"",
                                                                                            "&quot;");
  }

  /**
   * Joins elements to form a new string.
   * @param results
   * @param delimiter
   * @return
   */
  private static String join(Collection<?> results, String delimiter) {
    StringBuilder colBuffer = new StringBuilder();
    Iterator<?> iter = results.iterator();
    while (iter.hasNext()) {
      colBuffer.append(iter.next());
      // The delimiter goes only between elements; an empty collection gives an empty string.
      if (iter.hasNext()) {
        colBuffer.append(delimiter);
      }
    }
    return colBuffer.toString();
  }
}

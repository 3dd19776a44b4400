/*
 * Wraps an integer status-variable id with equality by value. It also groups private text helpers
 * for fixed-width and word-boundary wrapping, trimming spaces, laying out tab-separated rows as
 * padded columns, escaping HTML and joining items. formatTable asks columnWidths for each column's
 * widest cell, then pads every cell except the last through padTo.
 */
package unnamed;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class StatusVarId {
   public Integer value;

   public StatusVarId(int value) {
      this.value = value;
   }

   @Override
   public final int hashCode() {
      return value.hashCode();
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (getClass() != o.getClass()) return false;
      StatusVarId other = (StatusVarId) o;
      return value.equals(other.value);
   }

   @Override
   public final String toString() {
      return "StatusVarId(" + value + ")";
   }

   public StatusVarId() {
   }

   /* Breaks lines longer than eight characters, at the last space where there is one. */
   private static String wrapLines(String line) {
      StringBuilder buf = new StringBuilder(line);
      int lastSpace = -1;
      int lineStart = 0;
      for (int i = 0; i < buf.length(); i++) {
         if (buf.charAt(i) == ' ') {
            lastSpace = i;
         } else if (buf.charAt(i) == '\n') {
            lastSpace = -1;
            lineStart = i + 1;
         }
         // The test turns true when a line reaches nine characters. For "aaaa bbbbbb", at index 8
         // the space at index 4 becomes a newline. For "abcdefghij", which has no space, a newline
         // is inserted before index 8, leaving abcdefgh and ij.
         if (i > (lineStart + 8 - 1)) {
            if (lastSpace != -1) {
               buf.setCharAt(lastSpace, '\n');
               lineStart = lastSpace + 1;
               lastSpace = -1;
            } else {
               // The inserted newline shifts the rest right and is never examined as a character,
               // so lineStart is set here by hand.
               buf.insert(i, '\n');
               lineStart = i + 1;
            }
         }
      }
      return buf.toString();
   }

   private static String wrapText(String text, int width) {
      BreakIterator boundary;
      (boundary = BreakIterator.getWordInstance(Messages.getLocale())).setText(text);
      int start = boundary.first();
      int end = boundary.next();
      int lineSize = 0;
      StringBuilder line = new StringBuilder();
      for (; end !=
              BreakIterator.DONE; start = end, end = boundary.next()) {
         String word;
         // A chunk wider than width at the start of a line gets a line to itself, and lineSize
         // stays 0 for the next chunk.
         if ((lineSize == 0) && ((word = text.substring(start, end)).length() > width)) {
            line.append(trimLeading(word));
            line.append('\n');
         } else {
            word = text.substring(start, end);
            // For width 10 and "hello world", the chunks hello and a space fill 6 columns. Adding
            // world would make 11, so world starts a new line, giving "hello " and "world".
            if (lineSize + word.length() > width) {
               line.append('\n');
               lineSize = 0;
            }
            if (lineSize == 0) {
               // Only a chunk that starts a line is trimmed, so wrapped lines never begin with
               // spaces, though spaces at line ends remain.
               word = trimLeading(word);
            }
            lineSize += word.length();
            line.append(word);
         }
      }
      return line.toString();
   }

   private static String trimTrailing(String val) {
      if ((val == null) || "".equals(val)) {
         return val;
      } else {
         int last;
         // Only the space character is trimmed; tabs and other whitespace stay.
         for (last = val.length(); (last > 0) && (val.charAt(last - 1) == ' '); last--) ;
         return val.substring(0, last);
      }
   }

   private static String trimLeading(String val) {
      if ((val == null) || "".equals(val)) {
         return val;
      } else {
         int first;
         for (first = 0; (first < val.length()) && (val.charAt(first) == ' '); first++) ;
         return val.substring(first);
      }
   }

   private static String formatTable(String value) {
      List columnWidth = StatusVarId.columnWidths(value);
      StringBuilder buf = new StringBuilder();
      String[] rows;
      int rowCount = (rows = value.split("\n")).length;
      for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
         String row;
         String[] rowTokens = (row = rows[rowIndex]).split("\t");
         for (int i = 0; i < rowTokens.length; i++) {
            if (i < (rowTokens.length - 1)) {
               // Each column is padded to its widest cell plus 2. For rows a/bb and ccc/d the
               // widths are 3 and 2, giving "a    bb" and "ccc  d". The last cell of a row is
               // never padded.
               padTo(buf, rowTokens[i], ((Integer) columnWidth.get(i)).intValue() + 2);
            } else {
               buf.append(rowTokens[i]);
            }
         }
         buf.append("\n");
      }
      return buf.toString();
   }

   private static void padTo(StringBuilder buf, String sval, int max) {
      buf.append(sval);
      // A cell longer than max leaves spaceCount negative, so no padding is appended.
      int spaceCount = max - sval.length();
      for (int i = 0; i < spaceCount; i++) {
         buf.append(" ");
      }
   }

   private static List columnWidths(String value) {
      List columnWidth = new ArrayList();
      String[] rows;
      int rowCount = (rows = value.split("\n")).length;

      for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
         String row;
         String[] rowTokens = (row = rows[rowIndex]).split("\t");

         for (int i = 0; i < rowTokens.length; i++) {
            // A row with more cells than any row seen so far adds new columns.
            if (columnWidth.size() <= i) {
               columnWidth.add(Integer.valueOf(rowTokens[i].length()));
            } else if (((Integer) columnWidth.get(i)).intValue() <
                    rowTokens[i].length()) {
               columnWidth.set(i, Integer.valueOf(rowTokens[i].length()));
            }
         }
      }

      return columnWidth;
   }

   private static String escapeHtml(String val) {
      // The ampersand is replaced first so that the ampersands inside the later entities are not
      // escaped again.
      return val.
              replaceAll("&", "&amp;").
              replaceAll("<", "&lt;").
              replaceAll(">", "&gt;").
              replaceAll("\"", "&quot;");
   }

   private static String join(Collection coll, String with) {
      StringBuilder buf = new StringBuilder();

      for (Iterator iter = coll.iterator(); iter.hasNext(); ) {
         buf.append(iter.next());
         // The separator goes only between items, so an empty collection gives an empty string.
         if (iter.hasNext()) {
            buf.append(with);
         }
      }

      return buf.toString();
   }
}

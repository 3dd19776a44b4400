package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Filters lists of TextSource items by the text they build (lower-cased) with a MatchMode.
 */
final class TextMatcher {

  private TextMatcher() {
  }

  /**
   * False only for a regular expression mode with a pattern that does not compile.
   */
  static boolean isValid(MatchMode mode, String pattern) {
    if (mode == MatchMode.MATCHES || mode == MatchMode.MATCHES_NOT) {
      try {
        Pattern.compile(pattern);
      } catch (PatternSyntaxException e) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the items whose text passes the filter; an empty or invalid pattern returns the list.
   */
  static List filter(List items, MatchMode mode, String pattern) {
    if (pattern == null || pattern.isEmpty() || !isValid(mode, pattern)) {
      return items;
    }
    String needle = pattern.toLowerCase();
    Pattern regexp = mode == MatchMode.MATCHES || mode == MatchMode.MATCHES_NOT
        ? Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL) : null;
    List result = new ArrayList();
    for (Object item : items) {
      String text = ((TextSource) item).buildText().toString();
      boolean hit;
      switch (mode) {
        case CONTAINS: hit = text.contains(needle); break;
        case CONTAINS_NOT: hit = !text.contains(needle); break;
        case MATCHES: hit = regexp.matcher(text).find(); break;
        default: hit = !regexp.matcher(text).find(); break;
      }
      if (hit) {
        result.add(item);
      }
    }
    return result;
  }
}

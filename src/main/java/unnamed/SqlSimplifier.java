/*
 * Splits SQL into typed tokens in one pass and builds every result from them, so literals,
 * backquoted names and comments are never taken for keywords or '?'. Token texts cover the input
 * without gaps, which lets helpers copy them back unchanged; significant drops whitespace and
 * comments for the keyword checks. toSelect matches keywords only at parenthesis depth 0 through
 * findTopLevel and depthAt, then respaces the kept range with join.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers for SQL statements: the shape of a statement with its literals as '?' (the key
 * statements of one shape are stored under), the way back to a text EXPLAIN accepts, comment
 * removal, cut-offs and the SELECT form of a data-changing statement.
 */
public final class SqlSimplifier {

    /**
     * Token type codes set by tokenize; QUOTED_ID is a backquoted name and is never replaced with
     * '?'.
     */
    private static final int WS = 0, BLOCK_COMMENT = 1, LINE_COMMENT = 2, STRING = 3, QUOTED_ID = 4, NUMBER = 5, WORD = 6, OTHER = 7;

    private static final String ELLIPSIS = "...";

    private SqlSimplifier() {
    }

    /**
     * One token: its type code and its exact source text, which is never empty.
     */
    private static final class Token {
        final int type;
        final String text;

        Token(int type, String text) {
            this.type = type;
            this.text = text;
        }

        /**
         * Only bare words match, case-insensitively, so a backquoted `SET` or the string 'SET' is
         * no keyword.
         */
        boolean isWord(String word) {
            return type == WORD && text.equalsIgnoreCase(word);
        }

        boolean isComment() {
            return type == BLOCK_COMMENT || type == LINE_COMMENT;
        }
    }

    /**
     * The shape of a statement: strings and numbers become '?', runs of whitespace one space.
     * Comments stay. "" gives "".
     */
    public static String fingerprint(String sql) {
        if (sql == null)
            return "";
        StringBuilder sb = new StringBuilder();
        Token previous = null;
        for (Token t : tokenize(sql)) {
            if (t.type == WS) {
                // Example: "SELECT  a FROM t WHERE id = 42" gives "SELECT a FROM t WHERE id = ?".
                // After a line comment the gap must be a newline, or the following code would join
                // the comment's line.
                if (previous != null && previous.type == LINE_COMMENT)
                    sb.append('\n');
                else if (sb.length() > 0)
                    sb.append(' ');
            } else if (t.type == STRING || t.type == NUMBER) {
                sb.append('?');
            } else {
                sb.append(t.text);
            }
            previous = t;
        }
        return sb.toString().trim();
    }

    /**
     * Puts a dummy literal back for each '?' outside literals: a number after LIMIT or OFFSET,
     * else a string, so the text can be sent to EXPLAIN.
     */
    public static String fingerprintLimit(String sql) {
        if (sql == null)
            return null;
        StringBuilder sb = new StringBuilder();
        boolean inLimit = false;
        // LIMIT or OFFSET sets inLimit, and whitespace, comments and commas keep it set, so "LIMIT
        // ?, ?" becomes "LIMIT 1, 1"; any other significant token clears it.
        for (Token t : tokenize(sql)) {
            // A '?' inside a string or comment is part of that token and is copied as it is; a
            // bare one is replaced, so "a = ? LIMIT ?" gives "a = '1' LIMIT 1".
            if (t.type == OTHER && t.text.equals("?")) {
                sb.append(inLimit ? "1" : "'1'");
                continue;
            }
            if (t.isWord("LIMIT") || t.isWord("OFFSET"))
                inLimit = true;
            else if (t.type != WS && !t.isComment() && !t.text.equals(","))
                inLimit = false;
            sb.append(t.text);
        }
        return sb.toString();
    }

    /**
     * The display form: comments dropped and whitespace collapsed.
     */
    public static String simplifyQuery(String sql) {
        if (sql == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (Token t : tokenize(sql)) {
            if (t.type == WS || t.isComment()) {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ')
                    sb.append(' ');
            } else {
                sb.append(t.text);
            }
        }
        return sb.toString().trim();
    }

    /**
     * Removes block comments, "-- " and "#" comments outside literals.
     */
    public static String stripComments(String sql) {
        if (sql == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (Token t : tokenize(sql)) {
            if (t.isComment()) {
                if (sb.length() > 0 && !Character.isWhitespace(sb.charAt(sb.length() - 1)))
                    sb.append(' ');
            } else {
                sb.append(t.text);
            }
        }
        return sb.toString().trim();
    }

    /**
     * Text longer than maxLength is cut and ends in "...", the whole at most maxLength long.
     */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength)
            return text;
        // Example: ("abcdefgh", 6) gives "abc...". Up to a maxLength of 3 no ellipsis fits and the
        // text is only cut; a negative maxLength makes substring throw.
        if (maxLength <= ELLIPSIS.length())
            return text.substring(0, maxLength);
        return text.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS;
    }

    /**
     * Marks a text that was cut off.
     */
    public static String abbreviate(String text) {
        return text + ELLIPSIS;
    }

    /**
     * Leading '(' tokens are skipped, so "(SELECT 1) UNION (SELECT 2)" counts; the first other
     * significant token decides, and null or empty text gives false.
     */
    public static boolean isSelect(String sql) {
        List<Token> tokens = significant(sql);
        for (Token t : tokens) {
            if (t.type == OTHER && t.text.equals("("))
                continue;
            return t.isWord("SELECT");
        }
        return false;
    }

    /**
     * A LIMIT inside a subquery counts too; one inside a string or comment does not.
     */
    public static boolean hasLimit(String sql) {
        for (Token t : significant(sql))
            if (t.isWord("LIMIT"))
                return true;
        return false;
    }

    /**
     * A SELECT reading the rows an UPDATE, DELETE, INSERT ... SELECT or REPLACE ... SELECT reads,
     * or null when there is none.
     */
    public static String toSelect(String sql) {
        List<Token> tokens = significant(sql);
        if (tokens.isEmpty())
            return null;
        Token first = tokens.get(0);
        if (first.isWord("UPDATE")) {
            // Only a SET at depth 0 counts, not one inside a subquery.
            int set = findTopLevel(tokens, 1, "SET");
            if (set < 0)
                return null;
            // Skips the modifiers; if no table is left before SET there is nothing to read and
            // null is returned.
            int tables = 1;
            while (tables < set && (tokens.get(tables).isWord("LOW_PRIORITY") || tokens.get(tables).isWord("IGNORE")))
                tables++;
            if (tables >= set)
                return null;
            int where = findTopLevel(tokens, set + 1, "WHERE");
            // Example: "UPDATE LOW_PRIORITY t SET a = 1 WHERE id = 2" gives "SELECT * FROM t WHERE
            // id = 2". The text from WHERE to the end is kept; without a WHERE nothing after SET
            // is kept.
            return "SELECT * FROM " + join(tokens, tables, set) + (where < 0 ? "" : " " + join(tokens, where, tokens.size()));
        }
        if (first.isWord("DELETE")) {
            int from = findTopLevel(tokens, 1, "FROM");
            if (from < 0)
                return null;
            // After USING come the tables read: "DELETE FROM t1 USING t1 JOIN t2 WHERE x" gives
            // "SELECT * FROM t1 JOIN t2 WHERE x"; without USING the text after FROM is taken.
            int using = findTopLevel(tokens, from + 1, "USING");
            int start = using < 0 ? from + 1 : using + 1;
            if (start >= tokens.size())
                return null;
            return "SELECT * FROM " + join(tokens, start, tokens.size());
        }
        if (first.isWord("INSERT") || first.isWord("REPLACE")) {
            // A SELECT in parentheses is at depth 1 and is not found, which gives null.
            int select = findTopLevel(tokens, 1, "SELECT");
            if (select < 0)
                return null;
            int end = tokens.size();
            // Stops at a top-level ON DUPLICATE, so "INSERT INTO t SELECT a FROM s ON DUPLICATE
            // KEY UPDATE a = 1" gives "SELECT a FROM s".
            for (int i = select + 1; i < tokens.size() - 1; i++)
                if (tokens.get(i).isWord("ON") && tokens.get(i + 1).isWord("DUPLICATE") && depthAt(tokens, i) == 0) {
                    end = i;
                    break;
                }
            return join(tokens, select, end);
        }
        return null;
    }

    /**
     * Counts '(' minus ')' in the tokens before index, rescanning from the start on each call;
     * after an unmatched ')' the depth is negative and no word there is top level.
     */
    private static int depthAt(List<Token> tokens, int index) {
        int depth = 0;
        for (int i = 0; i < index; i++) {
            Token t = tokens.get(i);
            if (t.type == OTHER && t.text.equals("("))
                depth++;
            else if (t.type == OTHER && t.text.equals(")"))
                depth--;
        }
        return depth;
    }

    private static int findTopLevel(List<Token> tokens, int from, String word) {
        for (int i = from; i < tokens.size(); i++)
            if (tokens.get(i).isWord(word) && depthAt(tokens, i) == 0)
                return i;
        return -1;
    }

    /**
     * The previous token is read only once one has been written, so index from - 1 is never used.
     */
    private static String join(List<Token> tokens, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            Token t = tokens.get(i);
            if (sb.length() > 0 && needsSpace(tokens.get(i - 1), t))
                sb.append(' ');
            sb.append(t.text);
        }
        return sb.toString();
    }

    /**
     * No space after '(' or '.' nor before ')', ',' or '.': tokens a , b . c give "a, b.c", while
     * f ( x ) gives "f (x)".
     */
    private static boolean needsSpace(Token before, Token after) {
        return !(before.type == OTHER && (before.text.equals("(") || before.text.equals(".")))
                && !(after.type == OTHER && (after.text.equals(")") || after.text.equals(",") || after.text.equals(".")));
    }

    /**
     * The tokens without whitespace and comments.
     */
    private static List<Token> significant(String sql) {
        List<Token> result = new ArrayList<Token>();
        if (sql == null)
            return result;
        for (Token t : tokenize(sql))
            if (t.type != WS && !t.isComment())
                result.add(t);
        return result;
    }

    /**
     * Each branch moves i past one token of at least one character and stores the text from start
     * to i, so the tokens cover the input in order without gaps.
     */
    private static List<Token> tokenize(String sql) {
        List<Token> tokens = new ArrayList<Token>();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            int type;
            if (Character.isWhitespace(c)) {
                while (i < n && Character.isWhitespace(sql.charAt(i)))
                    i++;
                type = WS;
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                type = BLOCK_COMMENT;
            } else if (c == '#' || (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-' && (i + 2 == n || Character.isWhitespace(sql.charAt(i + 2))))) {
                while (i < n && sql.charAt(i) != '\n' && sql.charAt(i) != '\r')
                    i++;
                type = LINE_COMMENT;
            } else if (c == '\'' || c == '"' || c == '`') {
                i++;
                while (i < n) {
                    char d = sql.charAt(i);
                    // A backslash skips the next character except inside backquotes, and a doubled
                    // quote character stays inside, so 'it''s' is one token.
                    if (d == '\\' && c != '`') {
                        i += 2;
                    } else if (d == c) {
                        i++;
                        if (i < n && sql.charAt(i) == c)
                            i++;
                        else
                            break;
                    } else {
                        i++;
                    }
                }
                // A backslash as the last character leaves i at n + 1; min keeps substring inside
                // the text.
                i = Math.min(i, n);
                type = c == '`' ? QUOTED_ID : STRING;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)) && !followsName(tokens))) {
                if (c == '0' && i + 1 < n && (sql.charAt(i + 1) == 'x' || sql.charAt(i + 1) == 'X')) {
                    i += 2;
                    while (i < n && Character.digit(sql.charAt(i), 16) >= 0)
                        i++;
                } else {
                    while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
                        i++;
                    // The exponent is taken only when a digit follows e and its optional sign: 1e5
                    // and 2.5E-3 are numbers, while in 1ex the e stays unread and the whole
                    // becomes a word below.
                    if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
                        int e = i + 1;
                        if (e < n && (sql.charAt(e) == '+' || sql.charAt(e) == '-'))
                            e++;
                        if (e < n && Character.isDigit(sql.charAt(e))) {
                            i = e;
                            while (i < n && Character.isDigit(sql.charAt(i)))
                                i++;
                        }
                    }
                }
                type = NUMBER;
                if (i < n && isNameChar(sql.charAt(i))) {
                    // a name that starts with digits, e.g. 1st_table
                    while (i < n && isNameChar(sql.charAt(i)))
                        i++;
                    type = WORD;
                }
            } else if (isNameChar(c)) {
                while (i < n && isNameChar(sql.charAt(i)))
                    i++;
                type = WORD;
            } else {
                // Any other character, such as '?', '(' or ',', is a token of its own.
                i++;
                type = OTHER;
            }
            tokens.add(new Token(type, sql.substring(start, i)));
        }
        return tokens;
    }

    private static boolean followsName(List<Token> tokens) {
        if (tokens.isEmpty())
            return false;
        int type = tokens.get(tokens.size() - 1).type;
        return type == WORD || type == QUOTED_ID;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }
}

/*
 * Pins SqlSimplifier down by example: each assert pairs an input statement with the exact text or
 * flag it must give.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The statement shapes the recorder stores queries under, and the way back to EXPLAIN. */
public class RecordSqlSimplifierTest {

    @Test
    public void statementsOfOneShapeShareOneFingerprint() {
        String a = SqlSimplifier.fingerprint("SELECT * FROM t WHERE id = 42 AND name = 'it''s'");
        // Differs from the line above in spacing, numbers and quoting (a doubled single quote
        // against a backslash-escaped double quote), yet both must give one fingerprint.
        String b = SqlSimplifier.fingerprint("SELECT  *\n FROM t WHERE id = 7 AND name = \"x\\\"y\"");
        assertEquals("SELECT * FROM t WHERE id = ? AND name = ?", a);
        assertEquals(a, b);
        // digits inside names, quoted names and hex/decimal/exponent literals
        assertEquals("SELECT `c1` , t2.col3 FROM db1.t2 WHERE x IN (?, ?, ?) LIMIT ?",
                SqlSimplifier.fingerprint("SELECT `c1` , t2.col3 FROM db1.t2 WHERE x IN (0x1F, 1.5e3, .5) LIMIT 10"));
        // Empty input gives empty output, not null or an error.
        assertEquals("", SqlSimplifier.fingerprint(""));
        // a '?' or a comment marker inside a string is part of the literal
        assertEquals("SELECT ? FROM t", SqlSimplifier.fingerprint("SELECT 'a?b -- c' FROM t"));
        // a line comment keeps its line end, so the statement after it survives
        assertEquals("-- note\nSELECT ?", SqlSimplifier.fingerprint("-- note\n  SELECT 1"));
    }

    @Test
    public void fingerprintLimitLeavesNoPlaceholderForExplain() {
        String filled = SqlSimplifier.fingerprintLimit("SELECT * FROM t WHERE a = ? AND b LIKE '?%' LIMIT ?, ?");
        // Each bare ? gets a literal, quoted after = and unquoted in LIMIT, while the ? inside
        // '?%' stays text.
        assertEquals("SELECT * FROM t WHERE a = '1' AND b LIKE '?%' LIMIT 1, 1", filled);
        // the filled text has the shape it came from
        assertEquals("SELECT * FROM t WHERE a = ? AND b LIKE ? LIMIT ?, ?", SqlSimplifier.fingerprint(filled));
    }

    @Test
    public void commentsAreStrippedOutsideLiterals() {
        // A leading block comment, a # comment and a trailing -- comment go, the line break after
        // # stays, and the comment text inside quotes is kept.
        assertEquals("SELECT a FROM t \nWHERE b = '/* kept */'",
                SqlSimplifier.stripComments("/* head */SELECT a FROM t # tail\nWHERE b = '/* kept */' -- end"));
        // A minus, a space and a negative number are not a -- comment.
        assertEquals("SELECT 1 - -2", SqlSimplifier.stripComments("SELECT 1 - -2"));
        // simplifyQuery also folds newlines, tabs and runs of spaces into single spaces.
        assertEquals("SELECT a FROM t", SqlSimplifier.simplifyQuery("SELECT /*x*/ a\n\tFROM   t"));
    }

    @Test
    public void truncateCapsTheLength() {
        // The cap counts the dots: seven characters plus "..." make ten.
        assertEquals("abcdefg...", SqlSimplifier.truncate("abcdefghijklmnop", 10));
        assertEquals("short", SqlSimplifier.truncate("short", 10));
        assertNull(SqlSimplifier.truncate(null, 10));
    }

    @Test
    public void dataChangingStatementsBecomeSelects() {
        // Leading space, a comment and an opening parenthesis still count as a SELECT.
        assertTrue(SqlSimplifier.isSelect(" /* c */ (SELECT 1)"));
        assertFalse(SqlSimplifier.isSelect("UPDATE t SET a = 1"));
        // The SET list goes even with a subquery and a string in it, as does LOW_PRIORITY, while
        // WHERE, ORDER BY and LIMIT remain.
        assertEquals("SELECT * FROM t WHERE id = 3 ORDER BY a LIMIT 2",
                SqlSimplifier.toSelect("UPDATE LOW_PRIORITY t SET a = (SELECT 1), b = 'x' WHERE id = 3 ORDER BY a LIMIT 2"));
        assertEquals("SELECT * FROM t1 JOIN t2 ON t1.id = t2.id",
                SqlSimplifier.toSelect("UPDATE t1 JOIN t2 ON t1.id = t2.id SET t1.a = t2.a"));
        assertEquals("SELECT * FROM t WHERE id > 5", SqlSimplifier.toSelect("DELETE FROM t WHERE id > 5"));
        assertEquals("SELECT * FROM t1 JOIN t2 ON t1.a = t2.a WHERE t2.b = 1",
                SqlSimplifier.toSelect("DELETE t1 FROM t1 JOIN t2 ON t1.a = t2.a WHERE t2.b = 1"));
        // INSERT ... SELECT yields its SELECT part without the ON DUPLICATE KEY UPDATE tail.
        assertEquals("SELECT a, b FROM s WHERE c = 1",
                SqlSimplifier.toSelect("INSERT INTO t (a, b) SELECT a, b FROM s WHERE c = 1 ON DUPLICATE KEY UPDATE a = 2"));
        assertNull(SqlSimplifier.toSelect("INSERT INTO t VALUES (1)"));
        assertNull(SqlSimplifier.toSelect("SHOW TABLES"));
        assertTrue(SqlSimplifier.hasLimit("select * from t limit 5"));
        // A limit word inside a string literal does not count, and the match ignores case.
        assertFalse(SqlSimplifier.hasLimit("SELECT 'limit' FROM t"));
    }
}

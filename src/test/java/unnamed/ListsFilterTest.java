/*
 * Sets FilterPanel's private filterCombo and input through reflection on the event thread, applies
 * the filter and runs it over two QueryStat rows. By the asserts, index 0 keeps rows containing
 * the text ignoring case, 1 keeps those without it, 2 keeps regexp matches and 3 keeps
 * non-matches, and a match can reach the user and schema as well as the SQL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The list filter: contains, doesn't contain, regexp, not regexp; an invalid regexp is refused. */
public class ListsFilterTest {

    private static QueryStat row(String sql, String user, String schema) {
        return new QueryStat(new SchemaRef(new SchemaId(1), schema), new UserRef(new UserId(1), user),
                new QueryId(1), sql, 1, 0.5, null, 10L);
    }

    private static Object field(FilterPanel panel, String name) throws Exception {
        Field f = FilterPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(panel);
    }

    /**
     * All steps run in one invokeAndWait; a checked exception from reflection is kept in err and
     * rethrown on the test thread, since the lambda cannot throw it.
     */
    private static List apply(FilterPanel panel, int mode, String text, List rows) throws Exception {
        List[] out = new List[1];
        Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JComboBox) field(panel, "filterCombo")).setSelectedIndex(mode);
                ((JTextField) field(panel, "input")).setText(text);
                panel.applyFilter();
                out[0] = panel.filter(rows);
            } catch (Exception e) {
                err[0] = e;
            }
        });
        if (err[0] != null) throw err[0];
        return out[0];
    }

    @Test
    public void modesNarrowTheListAndABadRegexpIsRefused() throws Exception {
        QueryStat a = row("SELECT * FROM Orders", "shop", "sales");
        QueryStat b = row("UPDATE stock SET n = 1", "batch", "store");
        List rows = Arrays.asList(a, b);
        FilterPanel panel = new FilterPanel();

        // "ORDERS" matches "Orders", so contains ignores case.
        assertEquals(Arrays.asList(a), apply(panel, 0, "ORDERS", rows));
        assertEquals(Arrays.asList(b), apply(panel, 1, "orders", rows));
        // b's SQL ends in "1", so the trailing store$ can only match the schema name, and ^update
        // matches only if case is ignored.
        assertEquals(Arrays.asList(b), apply(panel, 2, "^update .*store$", rows));
        assertEquals(Arrays.asList(a), apply(panel, 3, "stock|batch", rows));

        // An invalid regexp returns the same list instance and colours the input with the error
        // colour; contains mode with the same text restores black.
        assertSame(rows, apply(panel, 2, "(unclosed", rows));
        assertEquals(Theme.getErrorColor(), ((JTextField) field(panel, "input")).getForeground());
        apply(panel, 0, "(unclosed", rows);
        assertEquals(java.awt.Color.BLACK, ((JTextField) field(panel, "input")).getForeground());
    }
}

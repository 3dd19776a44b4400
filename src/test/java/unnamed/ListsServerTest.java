/*
 * Exercises the lists that read the monitored server and the row actions of top queries. Largest
 * tables and live transactions stay empty until their refresh button is clicked. The live
 * transaction test holds an uncommitted UPDATE open on its own connection, so the panel has a
 * transaction to list, then rolls it back. The top queries tests store two samples of one query
 * through the fixture and show the panel in a frame. They then drive EXPLAIN, the query text
 * dialog and copy through the popup menu and synthetic mouse presses, and catch each dialog
 * through ListsFixture.withDialogs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.MenuElement;

import org.junit.After;
import org.junit.Test;

/** The lists that read the monitored server (largest tables, live transactions), EXPLAIN, query text and copy. */
public class ListsServerTest {

    private static final String SQL = "SELECT * FROM orders WHERE total > 10";

    @After
    public void tearDown() throws Exception {
        ListsFixture.disposeWindows();
    }

    /**
     * Matches by localized label, returning the first hit in depth-first order; no match throws
     * AssertionError.
     */
    private static JButton button(java.awt.Component panel, String key) {
        for (JButton b : all(panel, JButton.class)) if (b.getText().equals(Messages.getString(key))) return b;
        throw new AssertionError("no button " + key);
    }

    /**
     * Depth-first walk that adds c itself before its children, so a container's own match comes
     * ahead of nested ones.
     */
    static <T> List<T> all(java.awt.Component c, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof java.awt.Container) for (java.awt.Component child : ((java.awt.Container) c).getComponents()) found.addAll(all(child, type));
        return found;
    }

    @Test
    public void largestTablesComeFromTheServerOnRefresh() throws Exception {
        ListsFixture.project('P');
        ListsFixture.server();
        LargestTablesPanel[] panel = new LargestTablesPanel[1];
        ListsFixture.onEdt(() -> panel[0] = new LargestTablesPanel());
        JTable table = ListsFixture.find(panel[0], JTable.class);
        ListsFixture.showWindow();
        // Nothing is read from the server before refresh, so the shown table starts with no rows.
        assertEquals(0, table.getRowCount());
        ListsFixture.onEdt(() -> button(panel[0], "dlg.TopListsPanel.refresh").doClick());
        boolean found = false;
        // Column 1 holds schema-qualified table names; the check passes if jptest.orders appears
        // in any row.
        for (int row = 0; row < table.getRowCount(); row++) found |= "jptest.orders".equals(table.getModel().getValueAt(row, 1));
        assertTrue(found);
    }

    @Test
    public void liveTransactionsShowAnOpenInnodbTransactionWithItsDurationInMilliseconds() throws Exception {
        ListsFixture.project('E');
        ListsFixture.server();
        String url = "jdbc:mysql://" + TestHosts.DB_HOST + ":" + TestHosts.DB_PORT + "/" + TestHosts.DB_SCHEMA;
        try (Connection writer = DriverManager.getConnection(url, TestHosts.DB_WRITER_USER, TestHosts.DB_PASSWORD);
             Statement st = writer.createStatement()) {
            // With autocommit off the UPDATE's transaction stays open until the rollback at the
            // end, so the server has a live transaction to report.
            writer.setAutoCommit(false);
            st.executeUpdate("UPDATE orders SET total = total + 1 WHERE id = 1");
            long threadId;
            // CONNECTION_ID is this connection's thread id; the panel shows it as text in column
            // 4, which is how the row is found.
            try (ResultSet rs = st.executeQuery("SELECT CONNECTION_ID()")) {
                rs.next();
                threadId = rs.getLong(1);
            }
            // Waiting just over a second makes the transaction at least 1000 ms old when the panel
            // reads it.
            Thread.sleep(1100);
            LiveTransactionsPanel[] panel = new LiveTransactionsPanel[1];
            ListsFixture.onEdt(() -> panel[0] = new LiveTransactionsPanel());
            ListsFixture.onEdt(() -> button(panel[0], "dlg.TopListsPanel.refresh").doClick());
            JTable table = ListsFixture.find(panel[0], JTable.class);
            int row = -1;
            for (int r = 0; r < table.getRowCount(); r++) if (String.valueOf(threadId).equals(table.getModel().getValueAt(r, 4))) row = r;
            assertTrue("transaction of thread " + threadId + " listed", row >= 0);
            assertEquals(TestHosts.DB_WRITER_USER, table.getModel().getValueAt(row, 1));
            assertEquals(TestHosts.DB_SCHEMA, table.getModel().getValueAt(row, 3));
            assertEquals("1", table.getModel().getValueAt(row, 9));
            long duration = (Long) table.getModel().getValueAt(row, 10);
            // A whole number of seconds in milliseconds, e.g. 1000 after the 1.1 s wait.
            assertTrue(duration >= 1000 && duration % 1000 == 0);
            // the idle writer has no statement text (NULL info): the row is still listed and its link does nothing
            assertEquals("", table.getModel().getValueAt(row, 5));
            int r = row;
            // Calls each listener of the link in column 6 directly with a null event; the dialog
            // must stay hidden because the row has no statement text.
            ListsFixture.onEdt(() -> ((LinkLabel) table.getModel().getValueAt(r, 6)).listeners.forEach(l -> ((java.awt.event.ActionListener) l).actionPerformed(null)));
            assertFalse(QueryTextDialog.getInstance().isVisible());
            // Rolling back undoes the +1 to order 1's total.
            writer.rollback();
        }
    }

    /**
     * Both samples share thread 7, user, host, schema and text, one second apart; row 0 of the
     * panel is used by every caller. The 1400x600 frame gives the table real cell rectangles for
     * the mouse presses.
     */
    private static TopQueriesPanel topQueries() throws Exception {
        ListsFixture.store(Arrays.asList(
                ListsFixture.item(0, 7, "app", "10.0.0.1", TestHosts.DB_SCHEMA, "executing", SQL),
                ListsFixture.item(1, 7, "app", "10.0.0.1", TestHosts.DB_SCHEMA, "executing", SQL)));
        TopQueriesPanel[] panel = new TopQueriesPanel[1];
        ListsFixture.onEdt(() -> {
            panel[0] = new TopQueriesPanel();
            JFrame frame = new JFrame();
            frame.add(panel[0]);
            frame.setSize(1400, 600);
            frame.setVisible(true);
        });
        ListsFixture.showWindow();
        return panel[0];
    }

    @Test
    public void explainFromARowRatesThePlanAndStoresItWithTheQueryExample() throws Exception {
        ListsFixture.project('P');
        ListsFixture.server();
        TopQueriesPanel panel = topQueries();
        JTable table = ListsFixture.find(panel, JTable.class);
        JMenuItem explain = null;
        // Picks the popup entry by its localized label; each sub-element is cast to JMenuItem.
        for (MenuElement e : table.getComponentPopupMenu().getSubElements()) {
            if (((JMenuItem) e).getText().equals(Messages.getString("menu.explain"))) explain = (JMenuItem) e;
        }
        JMenuItem item = explain;
        ListsFixture.onEdt(() -> table.setRowSelectionInterval(0, 0));
        QueryRating[] shown = new QueryRating[1];
        // The callback keeps the rating that the shown ExplainDialog last produced.
        ListsFixture.withDialogs(item::doClick, d -> shown[0] = ((ExplainDialog) d).lastResult);

        assertNotNull(shown[0]);
        assertTrue(shown[0].fullTableScan);
        // A full table scan plus join size 8 is what the stored rating renders as "s,j8".
        assertEquals(8, shown[0].joinSize.intValue());
        QueryEntry example = ((QueryStat) panel.model.rows.get(0)).query;
        // The rating must also be persisted on the query example that row 0 refers to, with the
        // query text kept.
        QueryEntry stored = Database.getQueryExamples().findById(example.id, true);
        assertEquals("s,j8", stored.rating.toString());
        assertEquals(SQL, stored.text);
        assertEquals("s,j8", panel.model.getValueAt(0, 6).toString());

        // a press on the rating column explains too, also after the user dragged it to the front
        ListsFixture.onEdt(() -> table.moveColumn(6, 0));
        int[] shownAgain = new int[1];
        ListsFixture.withDialogs(() -> {
            Rectangle cell = table.getCellRect(0, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false));
        }, d -> shownAgain[0]++);
        // Exactly one dialog for the single press.
        assertEquals(1, shownAgain[0]);
    }

    /**
     * Reads ExplainDialog's private queryArea by reflection; a lookup failure becomes an
     * AssertionError.
     */
    private static JTextArea queryArea(Object dialog) {
        try {
            java.lang.reflect.Field f = ExplainDialog.class.getDeclaredField("queryArea");
            f.setAccessible(true);
            return (JTextArea) f.get(dialog);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void editExplainOpensTheEmptyDialog() throws Exception {
        ListsFixture.project('F');
        ListsFixture.server();
        ExplainDialog dialog = ExplainDialog.getInstance();
        String[] query = new String[1];
        // The callback appends "rated" only when a result is available, so an empty string means
        // an empty query and no rating.
        ListsFixture.withDialogs(() -> SubscriberRegistrar.publish(new ExplainAction()),
                d -> query[0] = queryArea(d).getText() + (((ExplainDialog) d).lastResult.notAvailable ? "" : "rated"));
        assertEquals("", query[0]);
        // The dialog is hidden again once withDialogs returns.
        assertFalse(dialog.isVisible());
    }

    @Test
    public void queryTextOpensFromTheCellAndRowsCopyAsTabSeparatedText() throws Exception {
        ListsFixture.project('P');
        ListsFixture.server();
        TopQueriesPanel panel = topQueries();
        JTable table = ListsFixture.find(panel, JTable.class);
        String[] text = new String[1];
        ListsFixture.withDialogs(() -> {
            // A press 2 px inside cell (0, 5), the query text column, opens a dialog whose first
            // text area must hold the full SQL.
            Rectangle cell = table.getCellRect(0, 5, true);
            Point p = new Point(cell.x + 2, cell.y + 2);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, p.x, p.y, 1, false));
        }, d -> text[0] = all(d, JTextArea.class).get(0).getText());
        assertEquals(SQL, text[0]);

        ListsFixture.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            for (MenuElement e : table.getComponentPopupMenu().getSubElements()) {
                if (((JMenuItem) e).getText().equals(Messages.getString("menu.copy"))) ((JMenuItem) e).doClick();
            }
        });
        // Copy puts the selected row on the system clipboard as tab-separated cells: rank 1, user,
        // then schema.
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(copied, copied.startsWith("1\tapp\t" + TestHosts.DB_SCHEMA + "\t"));
        assertTrue(copied, copied.contains("orders"));
    }
}

/*
 * Checks the top lists of the chart window that are built from samples in the project database,
 * and how the edition gates them. record() writes a fixed set of samples and open-table figures.
 * Each test then builds panels on the event thread and reads their table models.
 * ListsFixture.project and ListsFixture.edition set the edition the panels see. The free-edition
 * tests cover masked rows, disabled tabs and the free-plus code, which is stored and then takes
 * effect when Main's model is initialised again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Test;

/** Top lists of the chart window from the project database, their gates and the free-plus code. */
public class ListsTopListsTest {

    /**
     * The order sets the ranking: TABLES[k] gets 6-k samples, so orders has 6 and notes 1.
     */
    private static final String[] TABLES = {"orders", "items", "users", "stock", "bills", "notes"};

    /** Query k is sampled 6-k times by app@10.0.0.1 in shop; a locked UPDATE twice by batch@10.0.0.2 in store. */
    private static void record() {
        List<ProcessListItem> items = new ArrayList<>();
        // Counts up across all samples so each gets its own second: 6+5+4+3+2+1 = 21 samples at
        // seconds 0 to 20, thread 100+k per query.
        int second = 0;
        for (int k = 0; k < TABLES.length; k++) {
            for (int n = 0; n < TABLES.length - k; n++) {
                items.add(ListsFixture.item(second++, 100 + k, "app", "10.0.0.1", "shop", "executing",
                        "SELECT a FROM " + TABLES[k] + " WHERE id = " + n));
            }
        }
        // Two locked UPDATEs by thread 300 at seconds 40 and 41, apart from the SELECT samples.
        items.add(ListsFixture.item(40, 300, "batch", "10.0.0.2", "store", "Locked", "UPDATE stock SET n = 1"));
        items.add(ListsFixture.item(41, 300, "batch", "10.0.0.2", "store", "Locked", "UPDATE stock SET n = 2"));
        ListsFixture.store(items);
        // Pairs of table name and number at two instants, 0 and 60; shop.orders and store.stock
        // appear at both.
        ListsFixture.openTables(0, "shop.orders", 5, "shop.items", 2, "store.stock", 1);
        ListsFixture.openTables(60, "shop.orders", 3, "store.stock", 1);
    }

    private static TableModel model(java.awt.Component panel) {
        return ListsFixture.find(panel, JTable.class).getModel();
    }

    @After
    public void tearDown() throws Exception {
        ListsFixture.disposeWindows();
    }

    @Test
    public void topQueriesRefreshOnTheWindowAndMaskRowsTwoToFiveInTheFreeEdition() throws Exception {
        ListsFixture.project('F');
        record();
        TopQueriesPanel[] panel = new TopQueriesPanel[1];
        ListsFixture.onEdt(() -> panel[0] = new TopQueriesPanel());
        ListsFixture.showWindow();
        TopQueriesModel model = (TopQueriesModel) panel[0].model;

        // One row per table, highest sample count first.
        assertEquals(6, model.getRowCount());
        assertEquals("app", model.getValueAt(0, 1));
        assertEquals("shop", model.getValueAt(0, 2));
        assertTrue(String.valueOf(model.getValueAt(0, 3)).contains("orders"));
        // Column 8 holds 6000 ms for the six orders samples, taken one second apart.
        assertEquals(6000L, model.getValueAt(0, 8));
        // In the free edition rows 1 to 4 show the upgrade text in column 3, have no link in
        // column 4, and find returns no query; rows 0 and 5 stay readable.
        for (int row = 1; row <= 4; row++) {
            assertTrue(String.valueOf(model.getValueAt(row, 3)).contains(Messages.getString("dlg.toplist.upgradetosee")));
            assertNull(model.getValueAt(row, 4));
            assertNull(model.find(row));
        }
        assertTrue(String.valueOf(model.getValueAt(5, 3)).contains("notes"));
        assertTrue(model.getValueAt(5, 4) instanceof LinkLabel);

        // After switching to the professional edition, setting the window range refreshes the same
        // model, and row 2 now names users.
        ListsFixture.edition('P');
        ListsFixture.onEdt(() -> RangeModel.INSTANCE.setWindowRange(ListsFixture.WINDOW));
        ListsFixture.onEdt(() -> { });
        assertTrue(String.valueOf(model.getValueAt(2, 3)).contains("users"));
    }

    @Test
    public void paidListsShowTablesSchemasUsersIpsStatesSlowAndLockedQueries() throws Exception {
        ListsFixture.project('P');
        record();
        // Built only to derive the query and schema ids and the time for the slow query entry
        // stored below.
        ProcessListItem slow = ListsFixture.item(0, 100, "app", "10.0.0.1", "shop", "executing", "SELECT a FROM orders WHERE id = 0");
        QueryExampleId example = Database.getQueryExamples().insertQueryExample(new QueryEntry(null,
                ((QueryText) QueryTable.INSTANCE.getByKey(SqlSimplifier.fingerprint(slow.info))).id,
                ((SchemaRef) SchemaTable.INSTANCE.getOrInsert("shop")).id, slow.info, 0L, null, slow.created, null));
        SlowQueryEntry record = new SlowQueryEntry();
        record.example = example;
        record.startTime = slow.created;
        // Expected back unchanged in column 8 of the slow list.
        record.millis = 4200;
        record.threadId = 100;
        record.longestState = ((StateRef) StateTable.INSTANCE.getOrInsert("executing")).stateId;
        HostKey.insertSlowQuery(record);

        java.awt.Component[] p = new java.awt.Component[7];
        ListsFixture.onEdt(() -> {
            p[0] = new TopTablesPanel();
            p[1] = new TopSchemasPanel();
            p[2] = new TopUsersPanel();
            p[3] = new TopIpsPanel();
            p[4] = new TopStatesPanel();
            p[5] = new SlowQueriesPanel();
            p[6] = new TopLockedQueriesPanel();
        });
        ListsFixture.showWindow();

        TableModel tables = model(p[0]);
        // Three tables over both instants, orders first and stock second.
        assertEquals(3, tables.getRowCount());
        assertEquals("shop.orders", tables.getValueAt(0, 1));
        assertEquals("store.stock", tables.getValueAt(1, 1));
        TableModel schemas = model(p[1]);
        assertEquals("shop", schemas.getValueAt(0, 1));
        assertEquals("store", schemas.getValueAt(1, 1));
        TableModel users = model(p[2]);
        assertEquals("app", users.getValueAt(0, 1));
        assertEquals("batch", users.getValueAt(1, 1));
        TableModel ips = model(p[3]);
        assertEquals("10.0.0.1", ips.getValueAt(0, 1));
        assertEquals(2, ips.getRowCount());
        TableModel states = model(p[4]);
        assertEquals("executing", states.getValueAt(0, 1));
        // executing, with 21 samples, ranks above Locked with 2.
        assertEquals("Locked", states.getValueAt(1, 1));
        TableModel slowList = model(p[5]);
        // Only the entry inserted above counts as slow.
        assertEquals(1, slowList.getRowCount());
        assertEquals("app", slowList.getValueAt(0, 1));
        assertEquals(4200L, slowList.getValueAt(0, 8));
        TableModel locked = model(p[6]);
        // The two locked UPDATEs form one row.
        assertEquals(1, locked.getRowCount());
        assertEquals("batch", locked.getValueAt(0, 1));
        assertTrue(String.valueOf(locked.getValueAt(0, 3)).startsWith("UPDATE stock"));
    }

    @Test
    public void copyTakesTheCellsOfColumnsMovedInTheHeader() throws Exception {
        ListsFixture.project('P');
        record();
        TopQueriesPanel[] panel = new TopQueriesPanel[1];
        ListsFixture.onEdt(() -> panel[0] = new TopQueriesPanel());
        ListsFixture.showWindow();
        ResultTable table = ListsFixture.find(panel[0], ResultTable.class);
        ListsFixture.onEdt(() -> {
            // Moving view column 1 to 2 swaps user and schema on screen; the copy must follow view
            // order, so the text reads rank, shop, app.
            table.moveColumn(1, 2);
            table.setRowSelectionInterval(0, 0);
            ((JMenuItem) table.getComponentPopupMenu().getComponent(0)).doClick();
        });
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(copied, copied.startsWith("1\tshop\tapp\t"));
    }

    @Test
    public void tooltipsStayOnAfterThePointerLeavesTheCells() throws Exception {
        ListsFixture.project('F');
        ResultTable[] table = new ResultTable[1];
        ListsFixture.onEdt(() -> {
            table[0] = ListsFixture.find(new TopQueriesPanel(), ResultTable.class);
            // Asks for a tooltip at y 10000, below every row; the table must stay registered with
            // the shared ToolTipManager afterwards.
            table[0].getToolTipText(new MouseEvent(table[0], MouseEvent.MOUSE_MOVED, 0, 0, 5, 10000, 0, false));
        });
        assertTrue(Arrays.asList(table[0].getMouseListeners()).contains(ToolTipManager.sharedInstance()));
    }

    /**
     * The edition is set before TopListsTabs is built, and each call builds a new instance.
     */
    private static JTabbedPane tabs(char edition) throws Exception {
        ListsFixture.edition(edition);
        TopListsTabs[] panel = new TopListsTabs[1];
        ListsFixture.onEdt(() -> panel[0] = new TopListsTabs());
        return ListsFixture.find(panel[0], JTabbedPane.class);
    }

    @Test
    public void gatedTabsFollowTheEdition() throws Exception {
        ListsFixture.project('F');
        JTabbedPane free = tabs('F');
        // Every edition has 11 tabs. Free: tab 0 is top queries, tab 1 is enabled but holds
        // something other than TopTablesPanel, tab 2 is schemas, and tabs 3 to 10 are disabled.
        assertEquals(11, free.getTabCount());
        assertTrue(free.getComponentAt(0) instanceof TopQueriesPanel);
        assertFalse(free.getComponentAt(1) instanceof TopTablesPanel);
        assertTrue(free.isEnabledAt(1));
        assertTrue(free.getComponentAt(2) instanceof TopSchemasPanel);
        for (int i = 3; i < 11; i++) assertFalse(free.isEnabledAt(i));

        JTabbedPane professional = tabs('P');
        assertTrue(professional.getComponentAt(1) instanceof TopTablesPanel);
        assertTrue(professional.getComponentAt(6) instanceof SlowQueriesPanel);
        assertTrue(professional.getComponentAt(9) instanceof LiveThreadsPanel);
        // Professional keeps the last tab disabled; only enterprise puts live transactions there.
        assertFalse(professional.isEnabledAt(10));

        JTabbedPane enterprise = tabs('E');
        assertTrue(enterprise.getComponentAt(10) instanceof LiveTransactionsPanel);
    }

    @Test
    public void freePlusCodeIsStoredAndUnlocksTopTablesAtTheNextStart() throws Exception {
        ListsFixture.project('F');
        JTabbedPane tabs = tabs('F');
        JButton enter = null;
        for (JButton b : buttons(tabs.getComponentAt(1))) {
            if (b.getText().equals(Messages.getString("dlg.freeplus.enter"))) enter = b;
        }
        JButton button = enter;
        // The given text answers the code prompt; entry 1 of the returned messages is the reply
        // shown after it.
        List<String> refused = ListsFixture.withDialogs(button::doClick, "guess");
        assertEquals(Messages.getString("dlg.freeplus.codeinvalid"), refused.get(1));
        assertFalse(AppSettings.isFreePlus());

        List<String> accepted = ListsFixture.withDialogs(button::doClick, "like");
        assertEquals(Messages.getString("dlg.freeplus.codeok"), accepted.get(1));
        assertTrue(AppSettings.isFreePlus());

        // initModel is a private static method of Main; it runs on the event thread by reflection
        // as it would at the next start, with checked exceptions wrapped.
        Method initModel = Main.class.getDeclaredMethod("initModel");
        initModel.setAccessible(true);
        ListsFixture.onEdt(() -> {
            try {
                initModel.invoke(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The edition stays free; the stored code unlocks only the top tables tab, and tab 3 stays
        // disabled.
        assertEquals('F', License.cached.edition);
        TopListsTabs[] panel = new TopListsTabs[1];
        ListsFixture.onEdt(() -> panel[0] = new TopListsTabs());
        JTabbedPane next = ListsFixture.find(panel[0], JTabbedPane.class);
        assertTrue(next.getComponentAt(1) instanceof TopTablesPanel);
        assertFalse(next.isEnabledAt(3));
    }

    /**
     * Same depth-first walk as in ListsServerTest.all, limited to buttons.
     */
    private static List<JButton> buttons(java.awt.Component c) {
        List<JButton> found = new ArrayList<>();
        if (c instanceof JButton) found.add((JButton) c);
        if (c instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) c).getComponents()) found.addAll(buttons(child));
        }
        return found;
    }
}

/*
 * Checks the EXPLAIN dialog against the test server: the QueryRating it keeps in lastResult and
 * the labels it shows. Each test opens an F-edition project and saves the server bookmark, then
 * runs showFor through ListsFixture.withDialogs, whose inspector callback receives the explain
 * dialog; the option panes it answers come back as messages. Windows are disposed after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/** The EXPLAIN rules: steps, estimated join size and its band, and a server that cannot be reached. */
public class ListsExplainTest {

    @After
    public void tearDown() throws Exception {
        ListsFixture.disposeWindows();
    }

    /**
     * A one-element array lets the lambda hand the rating out; every JLabel text in the dialog is
     * appended to the caller's list.
     */
    private static QueryRating explain(String sql, List<String> labels) throws Exception {
        QueryRating[] rating = new QueryRating[1];
        ListsFixture.withDialogs(() -> ExplainDialog.getInstance().showFor(TestHosts.DB_SCHEMA, sql), d -> {
            rating[0] = ((ExplainDialog) d).lastResult;
            for (JLabel l : ListsServerTest.all(d, JLabel.class)) labels.add(l.getText());
        });
        return rating[0];
    }

    @Test
    public void stepsAreGroupedAndTheJoinSizeIsRated() throws Exception {
        ListsFixture.project('F');
        ListsFixture.server();
        List<String> labels = new ArrayList<>();
        QueryRating join = explain("SELECT * FROM orders a, orders b, orders c, orders d, orders e", labels);
        assertEquals(32768, join.joinSize.intValue());
        assertTrue(join.fullTableScan);
        // The label shows the join size with US grouping separators, followed by the very-bad band
        // text in parentheses and a trailing space.
        assertTrue(labels.toString(), labels.contains("JOIN SIZE: 32,768 (" + Messages.getString("dlg.ExplainDialog.rat.verybad") + ") "));

        labels.clear();
        QueryRating union = explain("SELECT id FROM orders WHERE id = 1 UNION SELECT customer FROM orders", labels);
        assertEquals(9, union.joinSize.intValue());
        // The three SELECT steps of the UNION query are counted in the numselects label.
        assertTrue(labels.toString(), labels.contains(Messages.format("dlg.ExplainDialog.numselects", 3)));

        labels.clear();
        QueryRating byKey = explain("UPDATE orders SET total = 1 WHERE id = 2", labels);
        assertTrue(byKey.describe(), byKey.isGoodQuery());
    }

    @Test
    public void aLowercaseSubselectAfterALineBreakIsAskedForAndClosingTheQuestionExplainsNothing() throws Exception {
        ListsFixture.project('F');
        ListsFixture.server();
        // Seeded with a non-null rating so the assertNull below passes only if the inspector ran
        // and read a null lastResult.
        QueryRating[] rating = {QueryRating.createUnavailable()};
        List<String> messages = ListsFixture.withDialogs(() -> ExplainDialog.getInstance().showFor(TestHosts.DB_SCHEMA,
                "SELECT * FROM orders WHERE id IN (\nselect id FROM orders)"), d -> rating[0] = ((ExplainDialog) d).lastResult, ListsFixture.CLOSE);
        // The only message is the subqueries question, wrapped at 100 columns by
        // CommandId.wrapWords; the CLOSE answer closes its window instead of pressing OK.
        assertEquals(Arrays.asList(CommandId.wrapWords(Messages.getString("dlg.subqueries.text"), 100)), messages);
        assertNull(rating[0]);
    }

    @Test
    public void anUnreachableServerGivesTheExplainFailedMessageAndNoRating() throws Exception {
        ListsFixture.project('F');
        ListsFixture.server();
        int closedPort;
        // Binds an ephemeral port on the database host and closes it when the try block ends,
        // giving a port number with this socket no longer listening.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName(TestHosts.DB_HOST))) {
            closedPort = s.getLocalPort();
        }
        // Rewrites the saved lists bookmark with that port, so the explain run connects there.
        com.dorratec.jetprof.model.app.ConnectionBookmark b = com.dorratec.jetprof.model.app.ConnectionBookmark.find("lists");
        b.port = closedPort;
        b.save();
        QueryRating[] rating = new QueryRating[1];
        List<String> messages = ListsFixture.withDialogs(() -> ExplainDialog.getInstance().showFor(TestHosts.DB_SCHEMA, "SELECT * FROM orders"),
                d -> rating[0] = ((ExplainDialog) d).lastResult);
        // The message resource is trimmed before it is used as the expected start of the first
        // message.
        assertTrue(messages.toString(), messages.get(0).startsWith(Messages.getString("err.explainfailed.text").trim()));
        assertTrue(rating[0].notAvailable);
    }
}

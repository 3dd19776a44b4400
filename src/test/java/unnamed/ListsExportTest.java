/*
 * Exercises CSV export from the top-queries panel and the HTML report, each with edition E or P
 * and then with F. topQueries saves the server bookmark, stores three process-list samples, builds
 * the panel on the event thread and then sets the chart window; exporters registers the CSV
 * exporter and report command once. Export starts either from the panel's save button or from an
 * event published through SubscriberRegistrar, and ListsFixture.withDialogs approves the file
 * chooser and collects the messages shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Test;

/** Save to CSV from a list and File › Save report, each behind its edition check. */
public class ListsExportTest {

    @After
    public void tearDown() throws Exception {
        ListsFixture.disposeWindows();
    }

    private static TopQueriesPanel topQueries() throws Exception {
        ListsFixture.server();
        // Both thread-7 samples differ only in a numeric literal; the thread-8 sample holds a
        // string literal.
        ListsFixture.store(Arrays.asList(
                ListsFixture.item(0, 7, "app", "10.0.0.1", "shop", "executing", "SELECT a FROM orders WHERE id = 1"),
                ListsFixture.item(1, 7, "app", "10.0.0.1", "shop", "executing", "SELECT a FROM orders WHERE id = 2"),
                ListsFixture.item(2, 8, "batch", "10.0.0.2", "store", "executing", "SELECT 'x' FROM stock")));
        TopQueriesPanel[] panel = new TopQueriesPanel[1];
        // The panel is built before showWindow so that it already exists when the chart window is
        // set.
        ListsFixture.onEdt(() -> panel[0] = new TopQueriesPanel());
        ListsFixture.showWindow();
        return panel[0];
    }

    private static JButton saveButton(TopQueriesPanel panel) {
        for (JButton b : ListsServerTest.all(panel, JButton.class)) {
            // Matched by its localized label, which depends on the US locale that project sets.
            if (b.getText().equals(Messages.getString("dlg.TopListsPanel.savetocsv"))) return b;
        }
        throw new AssertionError("no save button");
    }

    @Test
    public void csvFromAListIsNamedAfterTheTitleAndHoldsItsRows() throws Exception {
        File ws = ListsFixture.project('E');
        ListsFixture.exporters();
        AppSettings.setFileChooserDir(ws.getAbsolutePath());
        TopQueriesPanel panel = topQueries();
        JButton save = saveButton(panel);
        assertTrue(save.isEnabled());

        // A null answer keeps the chooser's suggested name and approves it; the folder comes from
        // setFileChooserDir.
        List<String> messages = ListsFixture.withDialogs(save::doClick, (String) null);
        File[] csv = ws.listFiles((d, n) -> n.endsWith(".csv"));
        assertEquals(1, csv.length);
        // The name is the title with six digits, an underscore and four digits, for example
        // Topqueries_123456_1234.csv.
        assertTrue(csv[0].getName(), csv[0].getName().matches("Topqueries_\\d{6}_\\d{4}\\.csv"));
        assertEquals(Messages.format("dlg.csv.savedto", csv[0].getAbsolutePath()), messages.get(0));
        List<String> lines = Files.readAllLines(csv[0].toPath(), StandardCharsets.UTF_8);
        // Three lines, a header and two rows, so the two app samples make one row.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("\"#\",\"User\",\"Schema\",\"Query\""));
        assertTrue(lines.get(1), lines.get(1).startsWith("1,\"app\",\"shop\",\"SELECT a FROM orders"));
        // Row 2 shows the string literal 'x' replaced by a question mark.
        assertTrue(lines.get(2), lines.get(2).startsWith("2,\"batch\",\"store\",\"SELECT ? FROM stock\","));
    }

    @Test
    public void freeEditionCannotExportCsv() throws Exception {
        File ws = ListsFixture.project('F');
        ListsFixture.exporters();
        AppSettings.setFileChooserDir(ws.getAbsolutePath());
        TopQueriesPanel panel = topQueries();
        // With the button disabled, the test publishes the export event itself to show that the
        // exporter also refuses.
        assertFalse(saveButton(panel).isEnabled());
        List<String> messages = ListsFixture.withDialogs(() -> SubscriberRegistrar.publish(new DataPaths(panel.model.toCsv(), "Top queries")));
        assertEquals(Arrays.asList(Messages.getString("err.reportsnotsupported.text")), messages);
        assertEquals(0, ws.listFiles((d, n) -> n.endsWith(".csv")).length);
    }

    @Test
    public void reportHoldsThe22PresetChartsTheTopQueriesAndTheLogo() throws Exception {
        File ws = ListsFixture.project('P');
        topQueries();
        ListsFixture.exporters();
        File target = new File(ws, "report");
        // The chooser gets a path with no extension; the report is expected as report.html beside
        // it, with images under report_images.
        List<String> messages = ListsFixture.withDialogs(() -> SubscriberRegistrar.publish(new NullableText()), target.getAbsolutePath());

        File report = new File(ws, "report.html");
        assertEquals(Messages.format("dlg.report.savedto", report.getAbsolutePath()), messages.get(0));
        String html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("<h1>LISTS</h1>"));
        assertTrue(html.contains("<img src=\"report_images/logo.png\">"));
        assertTrue(html.contains("<td>app</td><td>shop</td><td>SELECT a FROM orders"));
        // Every chart image tag is matched, its file must be non-empty, and 22 are expected in
        // all.
        Matcher images = Pattern.compile("<img src=\"(report_images/image_\\d+\\.png)\">").matcher(html);
        int charts = 0;
        while (images.find()) {
            assertTrue(images.group(1), new File(ws, images.group(1)).length() > 0);
            charts++;
        }
        assertEquals(22, charts);
        assertTrue(new File(ws, "report_images/logo.png").isFile());
    }

    @Test
    public void freeEditionGetsTheUpgradeMessageInsteadOfAReport() throws Exception {
        File ws = ListsFixture.project('F');
        ListsFixture.server();
        ListsFixture.exporters();
        // No answers are given, so only the upgrade message may appear and no .html file may be
        // written.
        List<String> messages = ListsFixture.withDialogs(() -> SubscriberRegistrar.publish(new NullableText()));
        assertEquals(Arrays.asList(Messages.getString("err.reportsnotsupported.text")), messages);
        assertEquals(0, ws.listFiles((d, n) -> n.endsWith(".html")).length);
    }
}

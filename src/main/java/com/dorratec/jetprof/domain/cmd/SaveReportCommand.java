/*
 * Writes an HTML report for the current window range when a save-report event arrives. saveReport
 * checks the edition and takes the target file from the event's path or from a save-dialog loop.
 * It then runs the generation through SwingTasks.runInWorkerBusy. Generation fills a JMTE model
 * with a logo, the connection name, the range dates, one PNG chart per preset name and up to
 * TOP_QUERY_LIMIT query rows, then renders the bundled template into the file. reportFile,
 * imagesDirectory and imageCounter are instance state shared by these steps, so each run resets
 * the counter and sets the images folder before any image is named.
 */
package com.dorratec.jetprof.domain.cmd;

import org.bushe.swing.event.annotation.EventSubscriber;

import com.floreysoft.jmte.Engine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.TimeSeriesCollection;

import unnamed.AppSettings;
import unnamed.BrowserLauncher;
import unnamed.ChartBuilder;
import unnamed.DateRange;
import unnamed.DateRenderer;
import unnamed.ExposedMarker;
import unnamed.FileChooser;
import unnamed.FileUtils;
import unnamed.QueryText;
import unnamed.License;
import unnamed.Messages;
import unnamed.MonitorPreset;
import unnamed.NameToken;
import unnamed.NullableText;
import unnamed.PresetRegistry;
import unnamed.QueryStat;
import unnamed.ProjectProperties;
import unnamed.ProviderRegistry;
import unnamed.QueryTable;
import unnamed.RangeModel;
import unnamed.SqlSimplifier;
import unnamed.SwingTasks;
import unnamed.ThreadTimeline;
import unnamed.TopUsageQueries;
import unnamed.ValueRenderer;

public final class SaveReportCommand {
    /**
     * Reused across saves; its directory and selected file are reset before each dialog.
     */
    private FileChooser fileChooser;
    /**
     * Sibling folder of the report, named after its base name, e.g. report.html gives
     * report_images; the logo and chart paths in the model are relative to it.
     */
    private File imagesDirectory;
    /**
     * Upper bound passed to TopUsageQueries for the number of query rows.
     */
    private static final int TOP_QUERY_LIMIT = 20;
    /**
     * Target of the current save; set in saveReport and read afterwards by the worker lambda and
     * the dialogs.
     */
    private File reportFile;
    /**
     * Length limit passed to SqlSimplifier.truncate for query text taken from QueryTable.
     */
    private static final int QUERY_TEXT_MAX_LENGTH = 10000;
    /**
     * Number for the next chart image; starting at 1 makes the first chart image_1.png.
     */
    private int imageCounter = 1;

    /**
     * Parents the chooser to the main frame and adds an html file filter.
     */
    public SaveReportCommand() {
        fileChooser = new FileChooser(ThreadTimeline.frame);
        fileChooser.addFileFilter("html", "html");
    }

    /**
     * A null path means an interactive save, which shows a confirmation after generation and opens
     * the file in a browser; a non-null path writes to that location with no dialogs on success.
     */
    @EventSubscriber
    public final void saveReport(NullableText path) {
        if (!License.cached.isPaidEdition()) {
            JOptionPane.showMessageDialog(
                    ThreadTimeline.frame,
                    Messages.getString("err.reportsnotsupported.text"),
                    Messages.getString("err.reportsnotsupported.title"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        try {
            // Loops until a file is accepted: either its name is new or the user confirms
            // overwriting it; cancelling leaves reportFile null and ends the command.
            if (path.isNull()) {
                reportFile = null;

                boolean done = false;
                while (!done) {
                    fileChooser.directory = new File(AppSettings.getFileChooserDir());
                    fileChooser.selectedFile = null;
                    reportFile = fileChooser.saveFile();
                    if (reportFile == null)
                        break;
                    String name;
                    // ".html" is appended when absent, so entering "daily" saves daily.html in the
                    // chooser's directory.
                    if (!(name = reportFile.getName()).endsWith(".html"))
                        name += ".html";
                    // The file is rebuilt from the chooser directory plus the final name, so the
                    // existence check sees the real .html path.
                    reportFile = new File(fileChooser.directory, name);
                    if (reportFile.exists())
                        done = fileChooser.confirmOverwrite();
                    else
                        done = true;
                }
            } else {
                reportFile = new File(path.text);
            }

            // Only a cancelled dialog reaches this with a null file.
            if (reportFile == null)
                return;

            // Checked exceptions inside the lambda are rethrown unchecked through sneakyThrow so
            // the lambda can propagate them.
            SwingTasks.runInWorkerBusy(() -> {
                        try {
                            // Reset so each report numbers its charts from image_1 again.
                            imageCounter = 1;
                            File parent = reportFile.getParentFile();

                            String name = reportFile.getName();
                            // Only the last extension is stripped: a.b.html gives a.b_images, and
                            // a name without a dot is used whole.
                            int pos = name.lastIndexOf('.');
                            if (pos != -1) {
                                name = name.substring(0, pos);
                            }

                            imagesDirectory = new File(parent, name + "_images");
                            // The writability check comes before mkdirs, so an unwritable target
                            // fails before any folder is created.
                            if (!FileUtils.isWritable(reportFile))
                                throw new IOException();
                            imagesDirectory.mkdirs();

                            // ValueRenderer and DateRenderer are registered as named renderers the
                            // template can refer to.
                            Engine engine = new Engine();
                            engine.registerNamedRenderer(new ValueRenderer());
                            engine.registerNamedRenderer(new DateRenderer());

                            Map model = new HashMap();

                            File logoFile = new File(imagesDirectory, "logo.png");
                            copyResource("/res/templates/jpmy_logo.png", logoFile);
                            // Stored relative to the report, e.g. report_images/logo.png, so the
                            // HTML finds it when opened from its own folder.
                            model.put("logoUrl", imagesDirectory.getName() + "/" + logoFile.getName());
                            model.put("connectionName", ProjectProperties.getConnectionName().toUpperCase());
                            // This one window range bounds the dates, the charts and the query
                            // statistics.
                            DateRange window = RangeModel.INSTANCE.getWindowRange();
                            model.put("startDate", window.start);
                            model.put("endDate", window.end);
                            // buildPresets writes the chart PNGs as it goes, so it needs
                            // imagesDirectory and the reset counter set above.
                            model.put("presets", buildPresets(window));
                            model.put("topQueries", buildTopQueries(window));

                            String template = readTemplate("/res/templates/report.html");
                            String report = engine.transform(template, model);
                            // The rendered text is written as UTF-8 bytes.
                            FileUtils.writeFileBytes(reportFile, report.getBytes(StandardCharsets.UTF_8));
                            return null;
                        } catch (Throwable t) {
                            throw sneakyThrow(t);
                        }
                    }
            );

            // The confirmation and browser launch happen only for interactive saves.
            if (path.isNull()) {
                JOptionPane.showMessageDialog(
                        ThreadTimeline.frame,
                        Messages.format("dlg.report.savedto", reportFile.getAbsolutePath()),
                        Messages.getString("dlg.report.saved"),
                        JOptionPane.INFORMATION_MESSAGE);

                if (reportFile != null) {
                    BrowserLauncher.openUrl("file://" + reportFile.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            // An IOException reaching here, such as from the writability check, shows the
            // not-writable dialog naming the target path.
            JOptionPane.showMessageDialog(
                    ThreadTimeline.frame,
                    Messages.format("err.notwritable.text", reportFile.getAbsolutePath()),
                    Messages.getString("err.notwritable.title"),
                    JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            // Any other checked exception is wrapped unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Shows the same message as the edition check in saveReport.
     */
    private static void showReportsNotSupported() {
        JOptionPane.showMessageDialog(
                ThreadTimeline.frame,
                Messages.getString("err.reportsnotsupported.text"),
                Messages.getString("err.reportsnotsupported.title"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Same not-writable dialog as in saveReport; reportFile must be set.
     */
    private void showNotWritable() {
        JOptionPane.showMessageDialog(
                ThreadTimeline.frame,
                Messages.format("err.notwritable.text", reportFile.getAbsolutePath()),
                Messages.getString("err.notwritable.title"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Runs the same generation steps as the worker lambda in saveReport, rethrowing any failure
     * unchecked via sneakyThrow.
     */
    private void generateReport() {
        try {
            imageCounter = 1;

            File parent = reportFile.getParentFile();

            String name = reportFile.getName();
            int pos = name.lastIndexOf('.');
            if (pos != -1) {
                name = name.substring(0, pos);
            }

            imagesDirectory = new File(parent, name + "_images");

            if (!FileUtils.isWritable(reportFile))
                throw new IOException();

            imagesDirectory.mkdirs();

            Engine engine = new Engine();
            engine.registerNamedRenderer(new ValueRenderer());
            engine.registerNamedRenderer(new DateRenderer());

            Map model = new HashMap();

            File logoFile = new File(imagesDirectory, "logo.png");
            copyResource("/res/templates/jpmy_logo.png", logoFile);
            model.put("logoUrl", imagesDirectory.getName() + "/" + logoFile.getName());
            model.put("connectionName", ProjectProperties.getConnectionName().toUpperCase());
            DateRange window = RangeModel.INSTANCE.getWindowRange();
            model.put("startDate", window.start);
            model.put("endDate", window.end);
            model.put("presets", buildPresets(window));
            model.put("topQueries", buildTopQueries(window));

            String template = readTemplate("/res/templates/report.html");
            String report = engine.transform(template, model);
            FileUtils.writeFileBytes(reportFile, report.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Turns each QueryStat from TopUsageQueries into a template row, keeping the list's order.
     */
    private static List buildTopQueries(DateRange range) {
        List stats = TopUsageQueries.topQueriesExcludingStates(range, TOP_QUERY_LIMIT);
        List rows = new ArrayList();

        for (int i = 0; i < stats.size(); i++) {
            QueryStat entry = (QueryStat) stats.get(i);

            TTopQuery query;
            (query = new TTopQuery()).number = i + 1;
            query.user = entry.user.name;
            query.schema = entry.schema.name;
            // Milliseconds become seconds with two decimals, so 1234 ms gives "1.23 s" (the
            // separator follows the default locale).
            query.totalTime = String.format("%.2f", entry.elapsedMillis / 1000.0) + " s";
            // Usage is scaled to a percentage and capped at 100, so 0.456 gives 45. Only a full
            // bar is styled red.
            query.filledBarWidth = Math.min(100, (int) (entry.usage * 100.0));
            query.barStyle = query.filledBarWidth == 100 ? "red" : "";

            QueryText handle = (QueryText) QueryTable.INSTANCE.fetchById(entry.queryId);
            // Falls back to entry.queryText when the query id has no entry in QueryTable.
            query.query = handle != null ? SqlSimplifier.truncate(handle.text, QUERY_TEXT_MAX_LENGTH) : entry.queryText;

            // Shows the raw usage value, so 0.456 becomes "0.456".
            query.threads = String.format("%.3f", entry.usage);

            rows.add(query);
        }

        return rows;
    }

    /**
     * For every name from presetNames, looks up the preset, builds one series per variable token
     * over the range and saves a 700 by 320 PNG chart, recording its relative path.
     */
    private List buildPresets(DateRange range) throws IOException {
        List presets = new ArrayList();

        List names = presetNames();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) (names.get(i));
            TPreset preset;
            MonitorPreset monitorPreset = PresetRegistry.INSTANCE.getPreset(name);

            (preset = new TPreset()).name = monitorPreset.getName();
            // Anchors follow list position: preset0, preset1 and so on.
            preset.anchor = "preset" + i;
            preset.description = monitorPreset.getDescription();

            TimeSeriesCollection data = new TimeSeriesCollection();
            List tokens = monitorPreset.getVariables(range);
            for (Iterator j = tokens.iterator(); j.hasNext(); ) {
                NameToken token = (NameToken) j.next();
                // A new NameToken is built from each token's value; the 5 is passed to buildSeries
                // as it stands.
                data.addSeries(ProviderRegistry.buildSeries(range, new NameToken(token.value), 5));
            }

            JFreeChart chart = ChartBuilder.createChart(null, data, null);
            ChartBuilder.applyStyle(chart);

            // Charts come out as image_1.png, image_2.png and so on, in preset order.
            File imageFile = nextImageFile(imagesDirectory);
            ChartUtilities.saveChartAsPNG(imageFile, chart, 700, 320);

            preset.image = imagesDirectory.getName() + "/" + imageFile.getName();

            presets.add(preset);
        }

        return presets;
    }

    /**
     * Returns the file for the current number and then advances the counter, so the numbering
     * depends on the per-report reset.
     */
    private File nextImageFile(File dir) {
        File image = new File(dir, "image_" + imageCounter + ".png");
        imageCounter++;
        return image;
    }

    /**
     * Copies a classpath resource to dest; a missing resource becomes an IOException that names
     * it.
     */
    private void copyResource(String name, File dest) throws IOException {
        try {
            InputStream in = getClass().getResourceAsStream(name);
            if (in == null)
                throw new FileNotFoundException();
            FileUtils.writeFileBytes(dest, FileUtils.readAll(in));
        } catch (FileNotFoundException e) {
            throw new IOException("No file " + name);
        }
    }

    /**
     * Fixed order of the 22 preset names; this order sets the chart numbering and the anchors.
     */
    private static List presetNames() {
        return Arrays.asList("Threads", "Tables", "Schemas", "Users", "Ips", "States", "Cons", "Questions", "Com", "Locks", "Net",
                "HandlerRead", "HandlerWrite", "Scans", "QCache", "MyISAMCache", "InnodbCache", "InnodbDisk", "TempTables", "Master", "Slave", "Cost");
    }

    /**
     * Same naming rule as the report's images folder: report.html gives report_images, and notes
     * with no extension gives notes_images.
     */
    private static String imagesDirectoryName(String fileName) {
        String n;
        int pos = fileName.lastIndexOf('.');
        if (pos != -1) {
            n = fileName.substring(0, pos);
        } else {
            n = fileName;
        }
        return n + "_images";
    }

    /**
     * Reads a classpath template as UTF-8; a missing resource or a read failure becomes a
     * RuntimeException.
     */
    private String readTemplate(String resName) {
        try {
            InputStream in = getClass().getResourceAsStream(resName);
            if (in == null) {
                throw new RuntimeException("No template " + resName);
            }
            return new String(FileUtils.readAll(in), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Same choose-and-confirm loop as in saveReport, returning with reportFile null on cancel.
     */
    private void chooseReportFile() {
        boolean done = false;
        while (!done) {
            fileChooser.directory = new File(AppSettings.getFileChooserDir());
            fileChooser.selectedFile = null;
            reportFile = fileChooser.saveFile();
            if (reportFile == null) {
                return;
            }

            String name = reportFile.getName();
            if (!name.endsWith(".html"))
                name += ".html";
            reportFile = new File(fileChooser.directory, name);
            if (!reportFile.exists()) {
                done = true;
            } else {
                done = fileChooser.confirmOverwrite();
            }
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets javac accept throwing any Throwable; the RuntimeException return
        // type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    /**
     * Template row for one preset: name, anchor, description and relative chart image path.
     */
    @ExposedMarker
    public static class TPreset {
        public String name;
        public String anchor;
        public String description;
        public String image;
    }

    /**
     * Template row for one top query; filledBarWidth runs from 0 to 100, and barStyle is "red"
     * only at 100.
     */
    @ExposedMarker
    public static class TTopQuery {
        public int number;
        public String user;
        public String schema;
        public String query;
        public String threads;
        public String barStyle;
        public int filledBarWidth;
        public String totalTime;
    }
}

/*
 * Saves a report's CSV text to a user-chosen file. exportReport checks the license, builds a
 * default name from the report prefix and the current minute, and lets resolveFile drive the
 * chooser. It then writes the bytes and shows either a success dialog or a not-writable error. The
 * file field carries the chosen path from resolveFile to the write and to the error dialog.
 */
package unnamed;

import org.bushe.swing.event.annotation.EventSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

final class CsvReportExporter {

    private FileChooser chooser;
    private File file;

    CsvReportExporter() {
        chooser = new FileChooser(ThreadTimeline.frame);
        chooser.addFileFilter("csv", "csv");
    }

    @EventSubscriber
    public final void exportReport(DataPaths report) {
        // Only time-limited licenses may export; any other license sees the not-supported dialog.
        if (!LicenseHolder.INSTANCE.license.isTimeLimited()) {
            showNotSupported();
            return;
        }
        try {
            // Reset so that a cancelled chooser leaves file null and the export ends quietly.
            file = null;
            // The default name is the prefix plus yyMMdd_HHmm and .csv, e.g. a prefix of top_
            // gives top_ followed by six date digits, an underscore, four time digits and .csv.
            resolveFile(report.prefix + new SimpleDateFormat("yyMMdd_HHmm").format(new Date()) + ".csv");
            if (file == null) return;
            // An unwritable target is turned into an IOException so it shares the not-writable
            // dialog below.
            if (!FileUtils.isWritable(file))
                throw new IOException();
            try (FileOutputStream os = new FileOutputStream(file)) {
                // Writes report.csv in the platform default charset.
                os.write(report.csv.getBytes());
            }
            JOptionPane.showMessageDialog(ThreadTimeline.frame,
                    Messages.format("dlg.csv.savedto", file.getAbsolutePath()), Messages.getString("dlg.csv.saved"),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
            showNotWritable();
        } catch (Exception e) {
            // Any other failure propagates as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    private static void showNotSupported() {
        JOptionPane.showMessageDialog(ThreadTimeline.frame,
                Messages.getString("err.reportsnotsupported.text"), Messages.getString("err.reportsnotsupported.title"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    private void showNotWritable() {
        JOptionPane.showMessageDialog(ThreadTimeline.frame,
                Messages.format("err.notwritable.text", file.getAbsolutePath()),
                Messages.getString("err.notwritable.title"), JOptionPane.ERROR_MESSAGE);
    }


    /**
     * Loops until the user either cancels (file stays null) or picks a name that is new or
     * confirmed for overwrite. A missing .csv suffix is appended, so report becomes report.csv.
     */
    private void resolveFile(String defaultName) {
        boolean resolved = false;
        while (!resolved) {
            // Directory and default name are reset on every pass, so a declined overwrite reopens
            // the chooser at the settings directory.
            chooser.directory = new File(AppSettings.getFileChooserDir());
            chooser.selectedFile = new File(defaultName);
            file = chooser.saveFile();
            if (file == null)
                return;
            String name = file.getName();
            if (!name.endsWith(".csv"))
                name += ".csv";
            // The file is rebuilt inside chooser.directory with the possibly extended name.
            file = new File(chooser.directory, name);
            if (file.exists()) resolved = chooser.confirmOverwrite();
            else resolved = true;
        }
    }


}

/*
 * Stand-in for the H2 1.1 upgrade add-on's Restore tool (org.h2.upgrade.v1_1.tools.Restore),
 * which Maven Central does not serve. Only the member the project calls; own code, written from
 * its callers.
 */
package org.h2.upgrade.v1_1.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.h2.message.DbException;

/**
 * Restores the files of an H2 1.1 (page file) database from a backup zip.
 */
public class Restore {

    /**
     * Extracts the files of database {@code db} (entries named db.*.db, the data file
     * db.data.db among them) from the zip into the directory.
     *
     * @throws SQLException when the file can't be read or holds no such database
     */
    public static void execute(String zipFileName, String directory, String db, boolean quiet) throws SQLException {
        try {
            if (!new File(zipFileName).exists()) {
                throw new IOException("File not found: " + zipFileName);
            }
            if (!containsDataFile(zipFileName, db)) {
                throw new IOException("No database named " + db + " found");
            }
            new File(directory).mkdirs();
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileName))) {
                byte[] buffer = new byte[8192];
                for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                    String name = baseName(entry.getName());
                    if (entry.isDirectory() || !isDatabaseFile(name, db)) {
                        continue;
                    }
                    try (OutputStream out = new FileOutputStream(new File(directory, name))) {
                        for (int n; (n = in.read(buffer)) > 0;) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw DbException.convertIOException(e, zipFileName).getSQLException();
        }
    }

    private static boolean containsDataFile(String zipFileName, String db) throws IOException {
        try (InputStream file = new FileInputStream(zipFileName); ZipInputStream in = new ZipInputStream(file)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                if (baseName(entry.getName()).equals(db + ".data.db")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isDatabaseFile(String name, String db) {
        return name.startsWith(db + ".") && name.endsWith(".db");
    }

    private static String baseName(String entryName) {
        String name = entryName.replace('\\', '/');
        return name.substring(name.lastIndexOf('/') + 1);
    }
}

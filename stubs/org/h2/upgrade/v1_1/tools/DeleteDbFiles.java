/*
 * Stand-in for the H2 1.1 upgrade add-on's DeleteDbFiles tool
 * (org.h2.upgrade.v1_1.tools.DeleteDbFiles), which Maven Central does not serve. Only the member
 * the project calls; own code, written from its callers.
 */
package org.h2.upgrade.v1_1.tools;

import java.io.File;
import java.sql.SQLException;

/**
 * Deletes the files of an H2 1.1 (page file) database.
 */
public class DeleteDbFiles {

    /**
     * Deletes db.data.db, db.index.db, db.*.log.db, db.lock.db and db.trace.db in the directory.
     *
     * @throws SQLException when an existing file can't be deleted
     */
    public static void execute(String dir, String db, boolean quiet) throws SQLException {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (name.equals(db + ".data.db") || name.equals(db + ".index.db") || name.equals(db + ".lock.db")
                    || name.equals(db + ".trace.db")
                    || (name.startsWith(db + ".") && name.endsWith(".log.db"))) {
                if (!f.delete() && f.exists()) {
                    throw new SQLException("Could not delete " + f.getAbsolutePath());
                }
                if (!quiet) {
                    System.out.println("Deleted " + f.getAbsolutePath());
                }
            }
        }
    }
}

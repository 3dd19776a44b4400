/*
 * Stand-in for the upgrade of the old H2 1.1 data format (<name>.data.db). That upgrade needs the
 * old H2 1.1 engine, which no registry serves, so this class always refuses it.
 */
package unnamed;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Checks for a database in the old H2 1.1 data format (&lt;name&gt;.data.db), which this H2 version
 * cannot open or convert.
 */
public final class DataFormatUpgrader {
    private static final Logger logger = Logger.getLogger(DataFormatUpgrader.class);

    /**
     * True when only the old-format file exists for the database of the URL.
     */
    public static boolean isUpgradeRequired(String url, Properties properties) {
        String base = getBaseName(url);
        return new File(base + ".data.db").exists()
                && !new File(base + ".h2.db").exists()
                && !new File(base + ".mv.db").exists();
    }

    public static void removeBlobIndex(String url, Properties properties) {
    }

    public static void upgrade(String url, Properties properties) throws SQLException {
        logger.error("Unsupported old data format: " + getBaseName(url) + ".data.db");
        throw new SQLException("The database " + getBaseName(url) + " is in the unsupported H2 1.1 data format");
    }

    private static String getBaseName(String url) {
        String path = url.substring("jdbc:h2:".length());
        int i = path.indexOf(';');
        return i < 0 ? path : path.substring(0, i);
    }
}

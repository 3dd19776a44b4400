/*
 * Runs SHOW FULL PROCESSLIST and turns each result row into a ProcessListItem, handed at once to
 * the given ItemHandler with the caller's timestamp. toProcessRow maps null columns to empty text,
 * clamps Time to int and splits host:port. It reads Info through readInfo, which decodes the blob
 * as UTF-8 and truncates text over maxInfoBytes.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public final class ProcessListReader {

    private final Logger log = Logger.getLogger(this.getClass());

    /**
     * Limit on the Info size in bytes, 1 MiB by default; truncateUtf8 then applies the same number
     * as a count of code points.
     */
    int maxInfoBytes = 1024 * 1024;

    boolean infoTruncated = false;

    private void resetMaxInfoBytes() {
        maxInfoBytes = 1024 * 1024;
    }

    private void resetInfoTruncated() {
        infoTruncated = false;
    }

    public final void queryProcessList(DataSource ds, ItemHandler itemHandler, Date now) {
        String sql = "SHOW FULL PROCESSLIST";
        // Each row is converted and handed to itemHandler inside the callback, so no list of rows
        // is built here.
        new JdbcTemplate(ds).query(sql, (rs, i) -> {
            ProcessListItem item = toProcessRow(now, rs);
            itemHandler.handleItem(item);
        }, new Object[0]);
    }

    private static String processListSql() {
        return "SHOW FULL PROCESSLIST";
    }

    /**
     * Builds a SELECT that fakes ten process rows from information_schema.columns, with random
     * ids, users and dbs. Its Info is padded with non-ASCII text up to a random length below 1000,
     * which exercises the UTF-8 decoding.
     */
    private static String buildTestQuery() {
        int count = 10;
        int batches = 1000;

        int infoLen = (int) (Math.random() * 1000);

        StringBuilder infoBuilder = new StringBuilder("SELECT \\'");
        infoBuilder.append(Math.random());
        while (infoBuilder.length() < infoLen) {
            infoBuilder.append("test\u00f6");
        }
        infoBuilder.append("\\' FROM table_");

        String marker = infoBuilder.toString();

        return ""
                + "SELECT FLOOR(RAND() * 10000000) AS Id,"
                + " CONCAT('user_', FLOOR(RAND() * " + batches + ")) AS user,"
                + " INET_NTOA(" + batches + ") AS host,"
                + " CONCAT('mysql', FLOOR(RAND() * " + batches + ")) AS db,"
                + " 'Query' AS Command,"
                + " 2 AS Time,"
                + " NULL AS State,"
                + " CONCAT('" + marker + "', FLOOR(RAND() * " + (batches * 100) + ")) AS Info "
                + " FROM information_schema.columns LIMIT " + count;
    }

    private ProcessListItem toProcessRow(Date now, ResultSet rs) {
        try {
            long threadId = rs.getLong("Id");

            String user = rs.getString("user");
            if (user == null) {
                user = "";
            }
            String hostPort = rs.getString("host");
            if (hostPort == null) {
                hostPort = "";
            }
            String db = rs.getString("db");
            if (db == null) {
                db = "";
            }
            String command = rs.getString("Command");
            if (command == null) {
                command = "";
            }
            long seconds = rs.getLong("Time");

            int elapsed;
            // Values outside 0..Integer.MAX_VALUE become 0 instead of wrapping on the cast, e.g.
            // 3000000000 -> 0.
            if (seconds < 0 || seconds > Integer.MAX_VALUE) {
                elapsed = 0;
            } else {
                elapsed = (int) seconds;
            }

            String state = rs.getString("State");
            if (state == null) {
                // Unlike the other columns, a null State becomes the text "NULL".
                state = "NULL";
            }

            String info;
            try {
                info = readInfo(rs);
            } catch (IOException e) {
                // Logs an unreadable Info and uses empty text, so one bad row does not abort the
                // listing.
                log.error("Failed parsing info", e);
                info = "";
            }

            String[] split = hostPort.split(":");
            String host = split[0];
            int port = 0;
            if (split.length == 2) {
                String sPort = split[1];
                port = Integer.parseInt(sPort);
            }

            HostAndPort hp = new HostAndPort(host, port);

            return new ProcessListItem(command, now, hp.host, hp.port, info, db, state, threadId, elapsed, user);
        } catch (SQLException e) {
            // rethrown unchanged, without wrapping
            throw sneakyThrow(e);
        }
    }

    private String readInfo(ResultSet rs) throws SQLException, IOException {
        String info;
        Blob blob = rs.getBlob("Info");
        if (blob == null) {
            info = "";
        } else {
            byte[] bytes = blob.getBytes(1, (int) blob.length());
            // don't truncate unless size exceeded
            if (blob.length() <= maxInfoBytes) {
                info = new String(bytes, StandardCharsets.UTF_8);
            } else {
                String text = truncateUtf8(bytes, maxInfoBytes);
                info = SqlSimplifier.abbreviate(text);
            }
        }
        return info;
    }

    /**
     * Counts each lead byte (any byte not 10xxxxxx) as a code point and stops at the first lead
     * byte past the limit, so the cut falls on a character boundary. For example, "aöb" with a
     * limit of 2 has lead bytes at 0, 1 and 3. It breaks at 3 and keeps "aö".
     */
    private static String truncateUtf8(byte[] bytes, long maxCodePoints) {
        int count;

        int codePoints = 0;
        int limit = 0;
        for (count = 0; count < bytes.length; count++) {
            byte b = bytes[count];

            // skip UTF-8 continuation bytes (0b10xxxxxx)
            if (((b & 0xC0) != 0x80)) {
                // code point count
                codePoints++;
                limit = count;
                if (codePoints > maxCodePoints) {
                    break;
                }
            }
        }
        // No more code points than the limit: the whole text is kept.
        if (codePoints <= maxCodePoints) {
            limit = bytes.length;
        }

        return new String(bytes, 0, limit, StandardCharsets.UTF_8);
    }

    /**
     * The unchecked generic cast rethrows a checked exception without declaring it. The
     * RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler sees
     * that the path ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

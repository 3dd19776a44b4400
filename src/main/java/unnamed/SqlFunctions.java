package unnamed;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.zip.CRC32;

/**
 * Java functions behind the SQL aliases CRC32, TO_MILLIS and FROM_MILLIS of the project database
 * (res/db/upgrades/proj/0_TO_1.sql). The aliases name this class and travel inside saved
 * projects, so its name and methods must stay.
 */
public final class SqlFunctions {

    private SqlFunctions() {
    }

    /**
     * CRC-32 of the UTF-8 bytes of the text.
     */
    public static long crc32(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    public static long toMillis(Timestamp timestamp) {
        return timestamp.getTime();
    }

    public static Timestamp fromMillis(long millis) {
        return new Timestamp(millis);
    }
}

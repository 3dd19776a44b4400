/*
 * Holds one process entry as display strings. buildText joins id, time, user, host, db and
 * comment-stripped query info into a single space-separated text. The constructor is private, so
 * instances are created only inside this class.
 */
package unnamed;

public final class TextLogEntry implements TextSource {

    private String idText;

    private String timeText;

    private String infoEscaped;
    private String host;
    private String user;
    private String db;
    private long startTime;
    private long endTime;
    private long stateCode;

    private String infoShort;

    private ExplainEntry context;

    private TextLogEntry(long id, String host, String database, String user, long time, long timeStart, long timeEnd, int state, String info) {
        this.user = user;
        this.host = host;

        this.timeText = String.valueOf(time);
        this.db = database;

        this.startTime = timeStart;
        this.idText = String.valueOf(id);
        // Null info becomes empty text. Comments are stripped first, and infoShort, an
        // 80-character cut from SqlSimplifier.truncate, is taken from the stripped text.
        this.infoEscaped = (info == null) ? "" : SqlSimplifier.stripComments(info);
        this.endTime = timeEnd;
        this.stateCode = state;
        this.infoShort = SqlSimplifier.truncate(infoEscaped, 80);
    }

    @Override
    public final StringBuilder buildText() {
        // Returns a fresh builder on each call. A null user, host or db shows up as the text
        // "null".
        StringBuilder b = new StringBuilder();

        b.append(idText);
        b.append(" ");
        b.append(timeText);
        b.append(" ");

        b.append(user);
        b.append(" ");
        b.append(host);
        b.append(" ");
        b.append(db);
        b.append(" ");

        b.append(infoEscaped);

        return b;
    }

    private static QueryRating emptyContext() {
        return null;
    }

    private static boolean isTracing() {
        return false;
    }
}

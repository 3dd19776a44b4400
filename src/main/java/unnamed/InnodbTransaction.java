package unnamed;

/**
 * One open InnoDB transaction of the monitored server, as listed by
 * DiagnosticQueries.listInnodbLocks for the live transactions tab.
 */
final class InnodbTransaction implements TextSource {

  final String transactionId;
  final String user;
  final String host;
  final String schema;
  final String threadId;
  final String queryText;
  final String recentQuery;
  final long rowsLocked;
  final int rowsModified;
  /** How long the transaction has been running, in milliseconds. */
  final Long duration;
  ExplainEntry cachedRecord;

  InnodbTransaction(long trxId, String user, String host, String db, long threadId, long durationSec,
      long rowsLocked, int rowsModified, String info) {
    this.transactionId = String.valueOf(trxId);
    this.user = user;
    this.host = host;
    this.schema = db;
    this.threadId = String.valueOf(threadId);
    this.duration = durationSec * 1000L;
    this.rowsLocked = rowsLocked;
    this.rowsModified = rowsModified;
    this.queryText = info == null ? "" : SqlSimplifier.stripComments(info);
    this.recentQuery = SqlSimplifier.truncate(queryText, 80);
  }

  public final QueryRating getRating() {
    return cachedRecord == null ? null : cachedRecord.getResult();
  }

  @Override
  public final StringBuilder buildText() {
    final StringBuilder text = new StringBuilder();
    text.append(queryText.toLowerCase());
    text.append(" ");
    text.append(String.valueOf(user).toLowerCase());
    text.append(" ");
    text.append(String.valueOf(schema).toLowerCase());
    return text;
  }
}

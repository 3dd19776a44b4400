package unnamed;

import java.lang.ref.WeakReference;

/**
 * Class which contains additional fields / methods to support displaying stuff
 */
public final class ThreadRow implements TextSource {

  final LiveThreadsPanel owner;

  ThreadRow (final LiveThreadsPanel owner, final ProcessListItem thread) {
    this.owner = owner;
    this.cachedQueryText = null;
    this.thread = thread;
  }

  final ProcessListItem thread;

  /**
   * Cached value of query text to display
   */
  private String cachedQueryText = null;

  ExplainEntry cachedRecord;

  /**
   * Loads cached record
   */
  private ExplainEntry loadRecord () {
    if (cachedRecord != null) {
      return cachedRecord;
    }
    final String queryText = getQueryText();
    final WeakReference ref = (WeakReference) owner.queryRecordCache.get(queryText);
    cachedRecord = ref == null ? null : (ExplainEntry) ref.get();
    if (cachedRecord == null) {
      cachedRecord = ExplainEntry.create(queryText, thread.schema, null);
      owner.queryRecordCache.put(queryText, new WeakReference(cachedRecord));
    }
    return cachedRecord;
  }

  /**
   * Returns and caches simplified query text
   */
  final String getQueryText () {
    // Stripping runs once per row, so later changes to thread.info are not reflected.
    if (cachedQueryText != null) {
      return cachedQueryText;
    }
    cachedQueryText = SqlSimplifier.stripComments(thread.info);
    return cachedQueryText;
  }

  /**
   * Returns string which is used as input for text filter
   */
  @Override
  public final StringBuilder buildText () {
    final StringBuilder text = new StringBuilder();
    // Query, user and schema are lower-cased and separated by single spaces.
    text.append(getQueryText().toLowerCase());
    text.append(" ");
    text.append(thread.user.toLowerCase());
    text.append(" ");
    text.append(thread.schema.toLowerCase());
    return text;
  }

  private boolean hasRecord () {
    return cachedRecord != null && cachedRecord.getResult() != null;
  }

  public final QueryRating getRating () {
    // This stays null until an explain entry has been loaded for this row.
    return cachedRecord == null ? null : cachedRecord.getResult();
  }
}

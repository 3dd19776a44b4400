package unnamed;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Query entry
 */
public final class QueryEntry {
	/** Count of live instances */
	public static final AtomicInteger liveCount = new AtomicInteger(0);

	/** Total bytes of text held by live instances */
	public static final AtomicInteger totalBytes = new AtomicInteger(0);

	/** Bytes of text held by this instance */
	private final transient AtomicInteger ownBytes = new AtomicInteger(0);

	/** Query id */
	public final QueryId queryId;

	/** Query text */
	public final String text;

	/** Schema id */
	public final SchemaId schemaId;

	/** Duration in milliseconds */
	public final long millis;

	/** Rating */
	public volatile QueryRating rating;

	/** Creation time */
	public final Date createdAt;

	/** Last use time */
	public volatile Date lastUsed;

	/** Id of the stored example */
	public volatile QueryExampleId id;

	/**
	 * Destructor
	 */
	@Override	
	protected final void finalize() throws Throwable {
		// Undoes the constructor's accounting by removing this entry's bytes and one live
		// instance. It runs only when the collector finalizes the object, so the totals lag behind
		// the actual release of memory.
		totalBytes.addAndGet(-ownBytes.get());
		liveCount.decrementAndGet();

		super.finalize();
	}

	/**
	 * Constructor
	 * @param id id
	 * @param queryId queryId
	 * @param schemaId schemaId
	 * @param text text
	 * @param millis millis
	 * @param rating rating
	 * @param created created
	 * @param lastUsed lastUsed
	 */
	public QueryEntry(QueryExampleId id, QueryId queryId,
			SchemaId schemaId, String text, long millis,
			QueryRating rating, Date created, Date lastUsed) 
	{
		super();

		// Only id, rating and lastUsed can change later. They are volatile so other threads
		// see updates.
		this.id = id;
		this.queryId = queryId;
		this.schemaId = schemaId;
		this.text = text;
		this.millis = millis;
		this.rating = rating;
		this.createdAt = created;
		this.lastUsed = lastUsed;

		// Counted even when text is null, and such an entry adds 0 bytes.
		QueryEntry.liveCount.incrementAndGet();

		// allocated memory
		if (this.text != null) {
			// UTF-16 text
			ownBytes.addAndGet(this.text.length() << 1);
			// The same amount is added to the shared total, so finalize subtracts exactly what
			// this entry added. A 100-character text counts as 200 bytes.
			totalBytes.addAndGet(this.text.length() << 1);
		}
	}

	/** @return the queryId */
	private QueryId getQueryId() {
		return queryId;
	}

	/** @return the text */
	private String getText() {
		return text;
	}

	/** @return the schemaId */
	private SchemaId getSchemaId() {
		return schemaId;
	}

	/** @param id the id to set */
	private void setId(QueryExampleId id) {
		this.id = id;
	}

	/** @return the id */
	private QueryExampleId getId() {
		return id;
	}

	/** @param rating the rating to set */
	private void setRating(QueryRating rating) {
		this.rating = rating;
	}

	/** @return the rating */
	private QueryRating getRating() {
		return rating;
	}

	/** @return the lastUsed */
	private Date getLastUsed() {
		return lastUsed;
	}

	/** @param lastUsed the lastUsed to set */
	private void setLastUsed(Date lastUsed) {
		this.lastUsed = lastUsed;
	}
}

package unnamed;

/**
 * Query record
 */
public final class QueryRecord {
	/** Query */
	public final NamedItem query;

	/** Count */
	private final int count;

	/** Ratio */
	public final double ratio;

	/** Duration */
	public final long duration;

	/**
	 * Constructor   
	 * @param query query
	 * @param count count
	 * @param ratio ratio
	 * @param duration duration
	 */
	public QueryRecord(NamedItem query, int count, double ratio,
			long duration) {
		// All fields are final, so a record never changes after construction.
		super();
		this.query = query;
		this.count = count;
		this.ratio = ratio;
		this.duration = duration;
	}

	private long getDuration() {
		return duration;
	}

	private int getCount() {
		return count;
	}

	private double getRatio() {
		return ratio;
	}

	private NamedItem getQuery() {
		return query;
	}
}

package unnamed;

/**
 * One row of the top-tables list: a table, its summed open count, and its average open count
 * per snapshot slot
 */
public final class TableUsage {
	/** Table */
	public final TableRef table;

	/** Summed open count */
	private double hits;

	/** Average open count per snapshot slot */
	public final double averageOpen;

	/**
	 * Constructor
	 * @param table table
	 * @param hits hits
	 * @param averageOpen averageOpen
	 */
	public TableUsage(TableRef table, double hits, double averageOpen) {
		super();
		// Both values are stored as given.
		this.table = table;
		this.hits = hits;
		this.averageOpen = averageOpen;
	}
}

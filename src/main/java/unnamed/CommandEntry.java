package unnamed;

/**
 * Simple wrapper for command id and name
 *
 */
public final class CommandEntry implements Comparable {
	
	/** Id of this command */
	public final CommandId id;
	
	/** Name of this command */
	public final String name;
	
	/** Table dump */
	private static String TABLE_DUMP = "Table Dump";
	
	/** Binlog dump */
	private static String BINLOG_DUMP = "Binlog Dump";

	/** Sleep */
	private static String SLEEP = "Sleep";
	
	/** Connect */
	private static String CONNECT = "Connect";

	/** Connect out */
	private static String CONNECT_OUT = "Connect Out";

	/**
	 * Create entry
	 * @param aId command id
	 * @param aName command name
	 */
	public CommandEntry(final CommandId aId, final String aName) {
		this.id = aId;
		this.name = aName;
	}

	/** @return name difference between entries */
	private int compareName(final CommandEntry other) {
		// Orders by name only; the id is not compared.
		return this.name.compareTo(other.name);
	}
	
	@Override
	public final int compareTo(final Object object) {
		// Anything other than a CommandEntry throws ClassCastException, and a null name throws
		// NullPointerException.
		final CommandEntry other = (CommandEntry)object;
		return this.name.compareTo(other.name);
	}
}

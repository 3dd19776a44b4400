package unnamed;

/**
 * Simple wrapper for command and state
 *
 */
public final class ThreadEntry implements Comparable {
	
	/** Command of this entry */
	public final CommandId command;
	
	/** Info string for this entry */
	public final String info;
	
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
	 * @param aCommand command
	 * @param aInfo state
	 */
	public ThreadEntry(final CommandId aCommand, final String aInfo) {
		this.command = aCommand;
		this.info = aInfo;
	}

	/** @return info difference between entries */
	private int compareInfo(final ThreadEntry other) {
		// Orders by info text only; the command is not compared.
		return this.info.compareTo(other.info);
	}
	
	@Override
	public final int compareTo(final Object object) {
		// Anything other than a ThreadEntry throws ClassCastException, and a null info throws
		// NullPointerException.
		final ThreadEntry other = (ThreadEntry)object;
		return this.info.compareTo(other.info);
	}
}

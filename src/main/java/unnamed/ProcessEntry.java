package unnamed;

/**
 * Bean hold process entry information
 */
public class ProcessEntry implements TextSource {
	/** Session reference */
	public NamedRef session;

	/** Account */
	public NamedItem account;

	/** Command */
	public String command;

	/** Stage */
	public QueryId stage;

	/** Query */
	public QueryEntry query;

	/** Thread id */
	private int threadId;

	/** Progress */
	public double progress;

	/** Elapsed time */
	public long elapsedMillis;

	/**
	 * Constructor 
	 * 
	 * @param session session
	 * @param account account
	 * @param stage 
	 * @param command
	 * @param threadId
	 * @param progress
	 * @param query
	 * @param elapsedTime
	 */
	public ProcessEntry(NamedRef session, NamedItem account, QueryId stage, String command, int threadId, double progress, QueryEntry query, long elapsedTime) {
		super();
		this.session = session;
		this.account = account;
		this.stage = stage;
		this.command = command;
		this.threadId = threadId;
		this.progress = progress;
		this.query = query;
		this.elapsedMillis = elapsedTime;
	}

	/**
	 * @see unnamed.TextSource#buildText()
	 */
	@Override
	public final StringBuilder buildText() {
		// Builds "command account session", each part lowercased and separated by one space. For
		// example "Query", "Root" and "S1" give "query root s1". A null command, account, account
		// name, session or session name throws NullPointerException.
		StringBuilder text = new StringBuilder();

		text.append(command.toLowerCase());
		text.append(" ");
		text.append(account.name.toLowerCase());
		text.append(" ");
		text.append(session.name.toLowerCase());

		return text;
	}

	/**
	 * Empty constructor
	 */
	public ProcessEntry() {
	}

	/**
	 * Check if command is "Sleep"
	 * @param command
	 * @return true if command is "Sleep"
	 */
	private static boolean isSleep(String command) {
		// The match is exact and case-sensitive, so "sleep" gives false. A null command gives
		// false instead of throwing.
		return "Sleep".equals(command); //$NON-NLS-1$
	}

	/**
	 * Check if command is known from LockState names
	 * @param command
	 * @return true if command is known
	 */
	private static boolean isKnownCommand(String command) {
		// Linear scan over LockState.names with exact equals. A null command matches no name and
		// gives false.
		for (String name : LockState.names) {
			if (name.equals(command)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if command is "Binlog Dump" or "Table Dump"
	 * @param command
	 * @return true if command is "Dump"
	 */
	private static boolean isDumpCommand(String command) {
		return "Binlog Dump".equals(command) || "Table Dump".equals(command); //$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * Check if a dump command is sending events: "Binlog Dump" only while
	 * sending binlog events, "Table Dump" always
	 * @param command
	 * @param stage
	 * @return true if the dump command is sending events
	 */
	private static boolean isBinlogEvent(String command, String stage) {
		// "Binlog Dump" counts only in this one stage. "Table Dump" counts in any stage, even a
		// null one.
		if ("Binlog Dump".equals(command)) {
			return "Sending binlog event to slave".equals(stage);
		}
		return "Table Dump".equals(command);
	}

	/**
	 * Check if command is "Connect" or "Connect Out"
	 * @param command
	 * @return true if command is a connect command
	 */
	private static boolean isConnectCommand(String command) {
		return ("Connect".equals(command) || "Connect Out".equals(command)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param command
	 * @param stage
	 * @return true if queueing master event to relay log
	 */
	private static boolean isRelayQueueEvent(String command, String stage) {
		return isConnectCommand(command) && "Queueing master event to the relay log".equals(stage); //$NON-NLS-1$
	}

	/**
	 * @param command
	 * @param info
	 * @return true if command is a connect command and has info
	 */
	private static boolean isConnectWithInfo(String command, String info) {
		// The && short-circuits, so info is read only for connect commands. For those, info must
		// not be null.
		return isConnectCommand(command) && info.length() > 0;
	}
}

package unnamed;

/**
 * Bean holding the statistics of one query for one schema and user
 */
public class QueryStat implements TextSource {
	/** Schema */
	public SchemaRef schema;

	/** User */
	public UserRef user;

	/** Query text */
	public String queryText;

	/** Query id */
	public QueryId queryId;

	/** Query */
	public QueryEntry query;

	/** Hit count */
	private int hitCount;

	/** Usage */
	public double usage;

	/** Elapsed time */
	public long elapsedMillis;

	/**
	 * Constructor 
	 * 
	 * @param schema schema
	 * @param user user
	 * @param queryId 
	 * @param queryText
	 * @param hitCount
	 * @param usage
	 * @param query
	 * @param elapsedTime
	 */
	public QueryStat(SchemaRef schema, UserRef user, QueryId queryId, String queryText, int hitCount, double usage, QueryEntry query, long elapsedTime) {
		super();
		this.schema = schema;
		this.user = user;
		this.queryId = queryId;
		this.queryText = queryText;
		this.hitCount = hitCount;
		this.usage = usage;
		this.query = query;
		this.elapsedMillis = elapsedTime;
	}

	/**
	 * @see unnamed.TextSource#buildText()
	 */
	@Override
	public final StringBuilder buildText() {
		// Builds "query user schema", each part lowercased and separated by one space. For
		// example "Query", "Root" and "S1" give "query root s1". A null query text, user, user
		// name, schema or schema name throws NullPointerException.
		StringBuilder text = new StringBuilder();

		text.append(queryText.toLowerCase());
		text.append(" ");
		text.append(user.name.toLowerCase());
		text.append(" ");
		text.append(schema.name.toLowerCase());

		return text;
	}

	/**
	 * Empty constructor
	 */
	public QueryStat() {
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
	 * Check if command is known from StateRef names
	 * @param command
	 * @return true if command is known
	 */
	private static boolean isKnownCommand(String command) {
		// Linear scan over StateRef.lockStateNames with exact equals. A null command matches no name and
		// gives false.
		for (String name : StateRef.lockStateNames) {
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

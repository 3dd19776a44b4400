/*
 * Runs the ranking queries behind usage reports. Each method snaps the requested range to the
 * sample grid for log_item data or to the snapshot grid for open_table_snapshot data. It then runs
 * a grouped count or sum ordered by hits with a row limit, and maps every row through the entity
 * caches into a usage object. That object's rate is hits divided by the number of grid slots in
 * the snapped range. getTimeRange reports the span covered by stored data; instances only carry a
 * table id and act as the TableTable lookup key in topTables.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class TopUsageQueries {
	/**
	 * Lookup key value; equals and hashCode compare it alone.
	 */
	public Integer tableId;
	private static int DEFAULT_MAX_ROWS = 5000;
	private static QueryStat queryStats;

	private TopUsageQueries() {
	}

	/**
	 * Ranks users by sampled 'Query' command rows; maxRows bounds the result through LIMIT.
	 */
	public static List topUsers(final DateRange dateRange, final int maxRows) {
		DateRange finalized = dateRange.snap(ProjectProperties.getSampleIntervalMillis(), true, true);
		String sql =
				"SELECT user_id, COUNT(*) AS hits FROM log_item li " +
						"JOIN command c ON (li.command_id = c.command_id) " +
						"WHERE c.name = 'Query' AND li.created BETWEEN ? AND ? GROUP BY li.user_id " +
						"HAVING hits > 0 ORDER BY hits DESC LIMIT ?";
		Object[] args = {finalized.start, finalized.end, maxRows};
		// usage is hits per sample slot in the range, not a raw count. sampleCount is at least
		// 1 for a non-negative span, so this division never divides by zero.
		double samplesInRange = (double) sampleCount(finalized);
		long sampleIntervalMillis = ProjectProperties.getSampleIntervalMillis();
		// Example: with 1,000 ms samples, 3,601 slots and 30 hits, usage is about 0.0083 and
		// approxMillis is 30,000; a single hit gives an approxMillis of 0.
		return Database.createRunner().queryWithMapper(sql, args, (rs, rowNum) -> {
			UserId userId = new UserId(rs.getInt("user_id"));
			UserRef user = (UserRef) UserTable.INSTANCE.getRequired(userId);
			int hitCount = rs.getInt("hits");
			double usage = (double) hitCount / samplesInRange;
			long approxMillis = hitCount > 1 ? (sampleIntervalMillis * hitCount) : 0;
			return new UserUsage(user, hitCount, usage, approxMillis);
		});
	}

	/**
	 * Ranks hosts the way topUsers ranks users, with the same usage and duration arithmetic.
	 */
	public static List topHosts(final DateRange dateRange, final int maxRows) {
		DateRange finalized = dateRange.snap(ProjectProperties.getSampleIntervalMillis(), true, true);
		String sql =
				"SELECT host_id, COUNT(*) AS hits FROM log_item li " +
						"JOIN command c ON (li.command_id = c.command_id) " +
						"WHERE c.name = 'Query' AND li.created BETWEEN ? AND ? GROUP BY li.host_id " +
						"HAVING hits > 0 ORDER BY hits DESC LIMIT ?";
		Object[] args = {finalized.start, finalized.end, maxRows};
		double samplesInRange = (double) sampleCount(finalized);
		long sampleIntervalMillis = ProjectProperties.getSampleIntervalMillis();
		return Database.createRunner().queryWithMapper(sql, args, (rs, rowNum) -> {
			FileUtils hostId = new FileUtils(rs.getInt("host_id"));
			HostEntry connectHost = (HostEntry) HostTable.INSTANCE.getRequired(hostId);
			int hitCount = rs.getInt("hits");
			double usage = (double) hitCount / samplesInRange;
			long approxMillis = hitCount > 1 ? (sampleIntervalMillis * hitCount) : 0;
			return new HostUsage(connectHost, hitCount, usage, approxMillis);
		});
	}

	/**
	 * Ranks tables by total open_count on the snapshot grid; the per-row value is the average open
	 * count per snapshot.
	 */
	public static List topTables(final DateRange dateRange, final int maxRows) {
		DateRange finalized = dateRange.snap(ProjectProperties.getSnapshotIntervalMillis(), true, true);
		String sql =
				"SELECT ots.table_id, SUM(ots.open_count) AS hits FROM open_table_snapshot ots " +
						"WHERE ots.created BETWEEN ? AND ? GROUP BY ots.table_id HAVING hits > 0 ORDER BY hits DESC LIMIT ?";
		Object[] args = {finalized.start, finalized.end, maxRows};
		double snapshotsInRange = (double) snapshotCount(finalized);
		return Database.createRunner().queryWithMapper(sql, args, (rs, rowNum) -> {
			// The table id is wrapped in a TopUsageQueries key, whose equality rests only on
			// tableId, for the TableTable lookup.
			TopUsageQueries tableId = new TopUsageQueries(rs.getInt("table_id"));
			TableRef table = (TableRef) TableTable.INSTANCE.getRequired(tableId);
			double hitCount = rs.getDouble("hits");
			// Example: a sum of 1,200 over 61 snapshots averages about 19.7.
			double averageOpen = hitCount / snapshotsInRange;
			return new TableUsage(table, hitCount, averageOpen);
		});
	}

	/**
	 * Ranks schemas by summing the open_count of their tables through the table_ join, averaged
	 * over the snapshot count as in topTables.
	 */
	public static List topSchemas(final DateRange dateRange, final int maxRows) {
		DateRange finalized = dateRange.snap(ProjectProperties.getSnapshotIntervalMillis(), true, true);
		String sql =
				"SELECT t.schema_id, SUM(ots.open_count) AS hits FROM open_table_snapshot ots " +
						"JOIN table_ t ON (ots.table_id = t.table_id) WHERE ots.created BETWEEN ? AND ? " +
						"GROUP BY t.schema_id HAVING hits > 0 ORDER BY hits DESC LIMIT ?";
		Object[] args = {finalized.start, finalized.end, maxRows};
		double snapshotsInRange = (double) snapshotCount(finalized);
		return Database.createRunner().queryWithMapper(sql, args, (rs, rowNum) -> {
			SchemaRef schema = (SchemaRef) SchemaTable.INSTANCE.getRequired(new SchemaId(rs.getInt("schema_id")));
			double hitCount = rs.getDouble("hits");
			double averageOpen = hitCount / snapshotsInRange;
			return new SchemaUsage(schema, hitCount, averageOpen);
		});
	}

	/**
	 * Counts grid slots inclusive of both ends, matching the inclusive BETWEEN: a re-snapped span
	 * of 60,000 ms at a 1,000 ms interval gives 61 slots.
	 */
	private static int sampleCount(DateRange range) {
		long sample_interval = ProjectProperties.getSampleIntervalMillis();
		DateRange sampledSpan = range.snap(sample_interval, false, false);
		return (int) (1 + (sampledSpan.getLength() / sample_interval));
	}

	/**
	 * Same count as sampleCount, but on the snapshot grid.
	 */
	private static int snapshotCount(DateRange range) {
		long snapshot_interval = ProjectProperties.getSnapshotIntervalMillis();
		DateRange sampledSpan = range.snap(snapshot_interval, false, false);
		return (int) (1 + (sampledSpan.getLength() / snapshot_interval));
	}

	/**
	 * Capped at 100 rows and limited to states in StateRef.lockStateNames. topQueriesExcludingStates is
	 * its complement.
	 */
	public static List topQueries(DateRange dateRange) {
		return loadQueryStats(dateRange, 100, Arrays.asList(StateRef.lockStateNames), null);
	}

	/**
	 * Passes the lock state names as the exclusion list, so no IN clause is added and the NOT IN
	 * clause lists them.
	 */
	public static List topQueriesExcludingStates(final DateRange dateRange, final int maxRows) {
		return loadQueryStats(dateRange, maxRows, null, Arrays.asList(StateRef.lockStateNames));
	}

	/**
	 * Builds its SQL at run time: the fixed filters, an optional IN and an optional NOT IN clause
	 * with one placeholder per state, then grouping and LIMIT. The args list is appended in the
	 * same order as the placeholders (start, end, blank query id, included ids, excluded ids,
	 * maxRows), so the two must change together.
	 */
	private static List loadQueryStats(final DateRange dateRange, final int maxRows, final List include_states, final List exclude_states) {
		DateRange finalized = dateRange.snap(ProjectProperties.getSampleIntervalMillis(), true, true);
		// Rows whose query_id is that of the empty-text query are excluded by the <> filter below.
		QueryText blank_query = (QueryText) QueryTable.INSTANCE.getOrInsert("");
		int blank_query_id = blank_query.id.value;
		String sql = "SELECT li.schema_id, li.user_id, li.query_id, COUNT(*) AS hits FROM log_item li " + "WHERE li.created BETWEEN ? AND ? AND query_id <> ? ";
		List args = new ArrayList();
		args.add(finalized.start);
		args.add(finalized.end);
		args.add(blank_query_id);
		// A null or empty list adds no clause; two names, for example, add "AND li.state_id IN
		// (?,?) " and two state id arguments.
		if (include_states != null && !include_states.isEmpty()) {
			sql += "AND li.state_id IN (";
			for (int i = 0; i < include_states.size(); i++) {
				if (i > 0) sql += ",";
				sql += "?";
				StateRef state = (StateRef) StateTable.INSTANCE.getOrInsert((String) include_states.get(i));
				args.add(state.stateId.value);
			}
			sql += ") ";
		}
		if (exclude_states != null && !exclude_states.isEmpty()) {
			sql += "AND li.state_id NOT IN (";
			for (int i = 0; i < exclude_states.size(); i++) {
				if (i > 0) sql += ",";
				sql += "?";
				StateRef lockState = (StateRef) StateTable.INSTANCE.getOrInsert((String) exclude_states.get(i));
				args.add(lockState.stateId.value);
			}
			sql += ") ";
		}
		sql += "GROUP BY li.schema_id, li.user_id, li.query_id HAVING hits > 0 ORDER BY hits DESC LIMIT ?";
		args.add(maxRows);
		double samplesInRange = (double) sampleCount(finalized);
		long sampleIntervalMillis = ProjectProperties.getSampleIntervalMillis();
		// A missing schema, user or query text throws a RuntimeException out of the mapper instead
		// of skipping the row.
		return Database.createRunner().queryWithMapper(sql, args.toArray(new Object[args.size()]), (rs, rowNum) -> {
			SchemaId schema_id = new SchemaId(rs.getInt("schema_id"));
			SchemaRef schema = (SchemaRef) SchemaTable.INSTANCE.fetchById(schema_id);
			if (schema == null) throw new RuntimeException("Cannot find the schema " + schema_id.value);
			UserId user_id = new UserId(rs.getInt("user_id"));
			UserRef user = (UserRef) UserTable.INSTANCE.fetchById(user_id);
			if (user == null) throw new RuntimeException("Cannot find the user " + user_id.value);
			QueryId query_id = new QueryId(rs.getInt("query_id"));
			int hitCount = rs.getInt("hits");
			long approxMillis = hitCount > 1 ? (sampleIntervalMillis * hitCount) : 0;
			double usage = (double) hitCount / samplesInRange;
			QueryEntry example = Database.getQueryExamples().findSlowest(query_id, schema_id);
			QueryText qs = (QueryText) QueryTable.INSTANCE.fetchById(query_id);
			if (qs == null) throw new RuntimeException("Unexpectedly can't finde query " + query_id.value);
			String sql1 = qs.text;
			// Query text is simplified before it is stored in the QueryStat.
			sql1 = SqlSimplifier.simplifyQuery(sql1);
			return new QueryStat(schema, user, query_id, sql1, hitCount, usage, example, approxMillis);
		});
	}

	/**
	 * Returns at most 100 slow queries in the snapped range, longest first; each slow_query row is
	 * matched to its log_item by thread and start time.
	 */
	public static List slowQueries(final DateRange rangeDate) {
		DateRange finalized = rangeDate.snap(ProjectProperties.getSampleIntervalMillis(), true, true);
		String sqlQueryString =
				"SELECT * FROM slow_query sq JOIN log_item li ON (sq.thread_id = li.thread_id AND sq.start_time = li.created) " +
						"WHERE sq.start_time BETWEEN ? AND ? ORDER BY millis DESC LIMIT ?";
		Object[] queryParams = {finalized.start, finalized.end, 100};
		return Database.createRunner().queryWithMapper(sqlQueryString, queryParams, new SlowQueryRowMapper());
	}

	/**
	 * Ranks the states of sampled 'Query' command rows with the same usage and duration arithmetic
	 * as topUsers.
	 */
	public static List topStates(final DateRange dateRange, final int maxRows) {
		DateRange finalized = dateRange.snap(ProjectProperties.getSampleIntervalMillis(), true, true);
		String sql =
				"SELECT state_id, COUNT(*) AS hits FROM log_item li JOIN command c ON (li.command_id = c.command_id) " +
						"WHERE c.name = 'Query' AND li.created BETWEEN ? AND ? GROUP BY li.state_id " +
						"HAVING hits > 0 ORDER BY hits DESC LIMIT ?";
		Object[] args = {finalized.start, finalized.end, maxRows};
		double samplesInRange = (double) sampleCount(finalized);
		long sampleIntervalMillis = ProjectProperties.getSampleIntervalMillis();
		return Database.createRunner().queryWithMapper(sql, args, (rs, rowNum) -> {
			StateId stateId = new StateId(rs.getInt("state_id"));
			StateRef lockState = (StateRef) StateTable.INSTANCE.fetchById(stateId);
			int hitCount = rs.getInt("hits");
			double usage = (double) hitCount / samplesInRange;
			long approxMillis = hitCount > 1 ? (sampleIntervalMillis * hitCount) : 0;
			return new StateUsage(lockState, hitCount, usage, approxMillis);
		});
	}

	/**
	 * Spans the stored data from the earliest of the two tables' minimum created times to the
	 * latest of their maximums. A table with no rows yields null and is left out; if both minimums
	 * are null the result is DateRange.EMPTY.
	 */
	public static DateRange getTimeRange() {
		String earliest_custom_sql = "SELECT MIN(created) FROM custom_item_value";
		String earliest_log_sql = "SELECT MIN(created) FROM log_item";
		Date earliest_custom = queryDate(earliest_custom_sql);
		Date earliest_log = queryDate(earliest_log_sql);
		ArrayList times = new ArrayList();
		if (earliest_custom != null) times.add(earliest_custom);
		if (earliest_log != null) times.add(earliest_log);
		if (times.isEmpty()) return DateRange.EMPTY;
		Collections.sort(times);
		Date start = (Date) times.get(0);

		String latest_custom_sql = "SELECT MAX(created) FROM custom_item_value";
		String latest_log_sql = "SELECT MAX(created) FROM log_item";
		Date latest_custom = queryDate(latest_custom_sql);
		Date latest_log = queryDate(latest_log_sql);
		ArrayList endTimes = new ArrayList();
		if (latest_custom != null) endTimes.add(latest_custom);
		if (latest_log != null) endTimes.add(latest_log);
		Collections.sort(endTimes);
		Date end = (Date) endTimes.get(endTimes.size() - 1);
		return new DateRange(start, end);
	}

	private static Date queryDate(String sql) {
		return (Date) Database.createRunner().queryForObject(sql);
	}

	/**
	 * The int id is auto-boxed into the Integer field used by equals and hashCode.
	 */
	public TopUsageQueries(int tableId)	{
		this.tableId = tableId;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// The class check rejects other types before the cast.
		if (getClass() != o.getClass()) return false;
		TopUsageQueries other = (TopUsageQueries) o;
		return tableId.equals(other.tableId);
	}

	@Override
	public final int hashCode() {
		return tableId.hashCode();
	}
}

/*
 * Used by TopUsageQueries.slowQueries for each row of its slow_query join; the delegate mapper
 * reads the shared log columns, and the remaining columns hold ids that are resolved through
 * lookup tables before the row object is built.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps one slow_query/log_item join row to a SlowQueryRow. Base fields come from LogItemRowMapper;
 * user, schema, longest state and query text are then resolved through the caches.
 */
public final class SlowQueryRowMapper implements RowMapper {

	/**
	 * Delegate that reads the log_item part of the row; its result must be a TrackedQuery.
	 */
	private final RowMapper rowMapper = new LogItemRowMapper();

	@Override
	public final Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		TrackedQuery logItem = (TrackedQuery) rowMapper.mapRow(rs, rowNum);
		UserRef user = (UserRef) UserTable.INSTANCE.fetchById(logItem.userId);

		StateId stateId = new StateId(rs.getInt("longest_state_id"));
		StateRef state = (StateRef) StateTable.INSTANCE.fetchById(stateId);

		SchemaRef schema = (SchemaRef) SchemaTable.INSTANCE.fetchById(logItem.schemaId);

		// Duration comes from the slow_query millis column, the same column slowQueries sorts by.
		long duration = rs.getLong("millis");

		Integer qeid = rs.getInt("query_example_id");
		QueryEntry qe = null;
		if (qeid != null) {
			qe = Database.getQueryExamples().findById(new QueryExampleId(qeid.intValue()), false);
		}
		// getRequired is used for the query text, unlike the fetchById lookups above; the text is
		// simplified before it is stored in the row.
		QueryText query = (QueryText) QueryTable.INSTANCE.getRequired(logItem.queryId);
		String sql = query.text;
		sql = SqlSimplifier.simplifyQuery(sql);
		return new SlowQueryRow(logItem.eventDate, user, schema, logItem.queryId, sql, state, duration, qe);
	}

	/**
	 * Builds a SlowQueryRow by the same steps as mapRow.
	 */
	private SlowQueryRow readRow(ResultSet rs, int rowNum) throws SQLException {
		TrackedQuery logItem = (TrackedQuery) rowMapper.mapRow(rs, rowNum);
		UserRef user = (UserRef) UserTable.INSTANCE.fetchById(logItem.userId);

		StateId stateId = new StateId(rs.getInt("longest_state_id"));
		StateRef state = (StateRef) StateTable.INSTANCE.fetchById(stateId);

		SchemaRef schema = (SchemaRef) SchemaTable.INSTANCE.fetchById(logItem.schemaId);

		long duration = rs.getLong("millis");

		Integer qeid = rs.getInt("query_example_id");
		QueryEntry qe = null;
		if (qeid != null) {
			qe = Database.getQueryExamples().findById(new QueryExampleId(qeid.intValue()), false);
		}
		QueryText query = (QueryText) QueryTable.INSTANCE.getRequired(logItem.queryId);
		String sql = query.text;
		sql = SqlSimplifier.simplifyQuery(sql);
		return new SlowQueryRow(logItem.eventDate, user, schema, logItem.queryId, sql, state, duration, qe);
	}
}

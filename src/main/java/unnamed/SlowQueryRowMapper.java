package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps one slow_query/log_item join row to a ProcessRow. Base fields come from LogItemRowMapper;
 * user, schema, longest state and query text are then resolved through the caches.
 */
public final class SlowQueryRowMapper implements RowMapper {

	private final RowMapper rowMapper = new LogItemRowMapper();

	@Override
	public final Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		ProcessRow prow;
		TrackedQuery kind = (TrackedQuery) rowMapper.mapRow(rs, rowNum);
		NamedItem user = (NamedItem) UserTable.INSTANCE.fetchById(kind.userId);

		StateId stateId = new StateId(rs.getInt("longest_state_id"));
		LockState state = (LockState) StateTable.INSTANCE.fetchById(stateId);

		NamedRef schema = (NamedRef) SchemaTable.INSTANCE.fetchById(kind.schemaId);

		// Duration comes from slow_query.millis, the same column slowQueries sorts on.
		long duration = rs.getLong("millis");

		Integer qeid = rs.getInt("query_example_id");
		QueryEntry qe = null;
		if (qeid != null) {
			qe = Database.getQueryExamples().findById(new QueryExampleId(qeid.intValue()), false);
		}
		KeyedHandle sqe = (KeyedHandle) QueryTable.INSTANCE.getRequired(kind.queryId);
		String sql = sqe.name;
		// Display text is simplified, matching the text shown in loadQueryStats.
		sql = SqlSimplifier.simplifyQuery(sql);
		prow = new ProcessRow(kind.eventDate, user, schema, kind.queryId, sql, state, duration, qe);
		return prow;
	}

	private ProcessRow readRow(ResultSet rs, int rowNum) throws SQLException {
		ProcessRow prow;
		TrackedQuery kind = (TrackedQuery) rowMapper.mapRow(rs, rowNum);
		NamedItem user = (NamedItem) UserTable.INSTANCE.fetchById(kind.userId);

		StateId stateId = new StateId(rs.getInt("longest_state_id"));
		LockState state = (LockState) StateTable.INSTANCE.fetchById(stateId);

		NamedRef schema = (NamedRef) SchemaTable.INSTANCE.fetchById(kind.schemaId);

		long duration = rs.getLong("millis");

		Integer qeid = rs.getInt("query_example_id");
		QueryEntry qe = null;
		if (qeid != null) {
			qe = Database.getQueryExamples().findById(new QueryExampleId(qeid.intValue()), false);
		}
		KeyedHandle sqe = (KeyedHandle) QueryTable.INSTANCE.getRequired(kind.queryId);
		String sql = sqe.name;
		sql = SqlSimplifier.simplifyQuery(sql);
		prow = new ProcessRow(kind.eventDate, user, schema, kind.queryId, sql, state, duration, qe);
		return prow;
	}
}

/*
 * Maps a log_item result row to a TrackedQuery. Each foreign-key column is wrapped in its typed id
 * class, and thread id, port, time and the created timestamp are passed through. readLogItem and
 * mapRow read the same columns in the same way. A row whose created column is NULL makes either
 * method throw a RuntimeException with no message. Because getInt reads SQL NULL as 0, a NULL id
 * column becomes an id holding 0.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public final class LogItemRowMapper implements RowMapper {

    private static TrackedQuery readLogItem(ResultSet rs) throws SQLException {
        long threadId = rs.getLong("thread_id");
        UserId user = new UserId(rs.getInt("user_id"));
        FileUtils host = new FileUtils(rs.getInt("host_id"));
        int port = rs.getInt("port");
        SchemaId schema = new SchemaId(rs.getInt("schema_id"));
        CommandId command = new CommandId(rs.getInt("command_id"));
        int time = rs.getInt("time");
        StateId state = new StateId(rs.getInt("state_id"));
        QueryId queryId = new QueryId(rs.getInt("query_id"));
        Timestamp created = rs.getTimestamp("created");
        if (created == null) {
            throw new RuntimeException();
        }
        // The seventh constructor argument is always null here, so no value for that slot is read
        // from the row.
        return new TrackedQuery(threadId, created, command, host, port, queryId, null, schema, state, time, user);
    }

    @Override
    public final Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        long threadId = rs.getLong("thread_id");
        UserId user = new UserId(rs.getInt("user_id"));
        FileUtils host = new FileUtils(rs.getInt("host_id"));
        int port = rs.getInt("port");
        SchemaId schema = new SchemaId(rs.getInt("schema_id"));
        CommandId command = new CommandId(rs.getInt("command_id"));
        int time = rs.getInt("time");
        StateId state = new StateId(rs.getInt("state_id"));
        QueryId queryId = new QueryId(rs.getInt("query_id"));
        Timestamp created = rs.getTimestamp("created");
        if (created == null) {
            throw new RuntimeException();
        }
        return new TrackedQuery(threadId, created, command, host, port, queryId, null, schema, state, time, user);
    }
}

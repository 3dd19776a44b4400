/*
 * Receives a prepared statement that executeStatement closes after handle returns.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;

@FunctionalInterface
public interface StatementCallback {
  void handle(PreparedStatement statement) throws SQLException;
}

/*
 * Single-method callback handed a JDBC Connection; may throw SQLException, so it can be a lambda.
 */
package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

@FunctionalInterface
public interface ConnectionCallback {

  void doInConnection(Connection connection) throws SQLException;
}

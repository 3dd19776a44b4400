/*
 * A deferred JDBC call that executeTimed runs, times and returns.
 */
package unnamed;

import java.sql.SQLException;

public interface SqlTask {
  Object doTask() throws SQLException;
}

/*
 * Called by JdbcTemplate.query once for each row the cursor reaches.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowHandler {
  // rowNum: zero-based
  void handle(ResultSet rs, int rowNum) throws SQLException;
}

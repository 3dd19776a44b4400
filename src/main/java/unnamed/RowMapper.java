/*
 * Turns the current row into an object collected by queryWithMapper.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowMapper {
  Object mapRow(ResultSet rs, int rowNum) throws SQLException;
}

package unnamed;

import java.sql.SQLException;

/**
 * This is the body timed by executeTimed. Its SQLException propagates after the time is logged.
 */
public interface Task2 {
  Object doTask() throws SQLException;
}

/*
 * Checked exception that wraps the SQLException from a failed connection test.
 */
package unnamed;

import java.sql.SQLException;

public final class ConnectionFailedException extends Exception {
   public ConnectionFailedException( final String message, final SQLException e) {
      super( message, e);
   }
}

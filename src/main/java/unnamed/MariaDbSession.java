/*
 * Adds a liveness check to JdbcTemplate. ping borrows a connection: for a MariaDB driver
 * connection it calls isValid, timed under the label "PING". Any other connection runs SELECT 1
 * and requires the answer 1.
 */
package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbConnection;

public final class MariaDbSession extends JdbcTemplate {

    public MariaDbSession(DataSource dataSource) {
        super(dataSource);
    }

    public final void ping() {

        this.withConnection(connection -> {
            if (MariaDbSession.isMariaDbConnection(connection)) {

                MariaDbConnection mariadbConnection = connection.unwrap(MariaDbConnection.class);

                executeTimed(() -> {
                    // A timeout of 0 in JDBC's isValid means no time limit; a false result becomes
                    // an SQLException.
                    if (!mariadbConnection.isValid(0)) {
                        throw new SQLException("conn not valid");
                    }
                    return null;
                }, "PING");
            } else {
                int result = queryForInt("SELECT 1");
                if (result != 1) {
                    throw new DatabaseException("SELECT 1 returned " + result);
                }
            }
        });
    }

    /**
     * An SQLException from isWrapperFor is rethrown as DatabaseException. An AbstractMethodError,
     * thrown when the connection's class has no isWrapperFor implementation, is reported as a
     * driver conflict.
     */
    private static boolean isMariaDbConnection(Connection connection) {
        try {
            return connection.isWrapperFor(MariaDbConnection.class);
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        } catch (AbstractMethodError e) {
            throw new DatabaseException("Database driver conflict detected! Please remove any mysql jdbc drivers from /Library/Java/Extensions and restart the application.");
        }
    }
}

/*
 * Unchecked exception with an optional message and an optional SQLException cause; each
 * constructor delegates to the two-argument one.
 */
package unnamed;

import java.sql.SQLException;

/**
 * A runtime wrapper for an SQLException.
 */
public final class DatabaseException extends RuntimeException {

	public DatabaseException() {
		this( null, null );
	}

	public DatabaseException( String message, SQLException cause ) {
		super( message, cause );
	}

	public DatabaseException( String message ) {
		this( message, null );
	}

	private DatabaseException( SQLException cause ) {
		this( null, cause );
	}

	private SQLException getSqlException() {
		// The cast holds because the constructors accept only an SQLException or null as the
		// cause.
		return (SQLException) getCause();
	}
}

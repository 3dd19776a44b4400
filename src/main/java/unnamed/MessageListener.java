package unnamed;

/**
 * Receives messages as text.
 *
 */

public interface MessageListener {

	/**
	 * An informational message was received.
	 *
	 * @param message the message received
	 */
	void info(String message);

	/**
	 * An error message was received.
	 *
	 * @param message the error message
	 */
	void error(String message);
}

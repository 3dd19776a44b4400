/*
 * Checked exception that carries nothing but a message.
 */
package unnamed;

public final class ValidationException extends Exception {
	public ValidationException(String message) {
		super(message);
	}

}

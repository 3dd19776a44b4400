/*
 * Checked exception with a message and an optional cause. Both constructors are private, so only
 * code inside this class can create one.
 */
package unnamed;

public final class StatusException extends Exception {
    private StatusException(String message, Throwable cause) {
        super(message, cause);
    }

    private StatusException(String message) {
        super(message);
    }
}

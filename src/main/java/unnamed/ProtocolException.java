/*
 * Checked exception with no fields or constructors of its own.
 */
package unnamed;

public final class ProtocolException extends Exception {
	private static final long serialVersionUID = 3689910669428143157L;
}

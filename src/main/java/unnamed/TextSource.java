package unnamed;

/**
 * An object that can build text.
 */
public interface TextSource {
	/**
	 * Returns a builder rather than a String, so callers can append to the result.
	 */
	StringBuilder buildText();
}

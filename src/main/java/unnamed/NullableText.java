package unnamed;

// Holds a text that may be null.
public final class NullableText {
	public final String text;
	
	/**
	 * A holder built this way reports isNull as true.
	 */
	public NullableText() {
		this(null);
	}
	
	public NullableText(String value) {
		this.text = value;
	}
	
	public final boolean isNull() {
		return text == null;
	}
	
	private String getText() {
		return text;
	}
}

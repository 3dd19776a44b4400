package unnamed;

public final class ContextHolder {
	/**
	 * The single global license context, replaced whenever a new holder is created.
	 */
	public static License context = null;

	/**
	 * An instance carries no state. Creating one only overwrites the shared static context.
	 */
	public ContextHolder(License contextValue) {
		context = contextValue;
	}
}

package unnamed;

/**
 * Named item, ordered by name
 */
public final class NamedItem implements Comparable {
	/** Kind */
	public final UserId kind;

	/** Name */
	public final String name;

	/**
	 * Constructor
	 * @param kind
	 * @param name
	 */
	public NamedItem(UserId kind, String name) {
		super();
		this.kind = kind;
		this.name = name;
	}

	/**
	 * Compares by name
	 * @param anotherQuery item to compare with
	 * @return result of comparing the names
	 */
	private int compareByName(NamedItem anotherQuery) {
		return this.name.compareTo(anotherQuery.name);
	}

	@Override
	public final int compareTo(Object object) {
		// Orders by name only and ignores kind. A non-NamedItem argument throws
		// ClassCastException, and a null name throws NullPointerException.
		NamedItem anotherQuery = (NamedItem) object;
		return this.name.compareTo(anotherQuery.name);
	}

}

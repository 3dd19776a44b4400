package unnamed;

/**
 * User row, ordered by name
 */
public final class UserRef implements Comparable {
	/** User id */
	public final UserId id;

	/** Name */
	public final String name;

	/**
	 * Constructor
	 * @param id
	 * @param name
	 */
	public UserRef(UserId id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	/**
	 * Compares by name
	 * @param other user to compare with
	 * @return result of comparing the names
	 */
	private int compareByName(UserRef other) {
		return this.name.compareTo(other.name);
	}

	@Override
	public final int compareTo(Object object) {
		// Orders by name only and ignores id. A non-UserRef argument throws
		// ClassCastException, and a null name throws NullPointerException.
		UserRef other = (UserRef) object;
		return this.name.compareTo(other.name);
	}

}

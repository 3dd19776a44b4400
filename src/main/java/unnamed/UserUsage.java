package unnamed;

/**
 * One row of the top-users list
 */
public final class UserUsage {
	/** User */
	public final UserRef user;

	/** Count */
	private final int count;

	/** Ratio */
	public final double ratio;

	/** Duration */
	public final long duration;

	/**
	 * Constructor   
	 * @param user user
	 * @param count count
	 * @param ratio ratio
	 * @param duration duration
	 */
	public UserUsage(UserRef user, int count, double ratio,
			long duration) {
		// All fields are final, so a record never changes after construction.
		super();
		this.user = user;
		this.count = count;
		this.ratio = ratio;
		this.duration = duration;
	}

	private long getDuration() {
		return duration;
	}

	private int getCount() {
		return count;
	}

	private double getRatio() {
		return ratio;
	}

	private UserRef getUser() {
		return user;
	}
}

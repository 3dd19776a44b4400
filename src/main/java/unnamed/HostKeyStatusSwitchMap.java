package unnamed;

/** Maps HostKeyStatus constants to the case numbers of a switch over them. */
final class HostKeyStatusSwitchMap {

	/**
	 * Indexed by ordinal. Constants not assigned below keep case number 0.
	 */
	static final int[] SWITCH_MAP = new int[HostKeyStatus.values().length];

	static {
		// Each assignment is guarded, so a missing constant leaves its slot at 0 instead of
		// failing class initialization.
		try {
			SWITCH_MAP[HostKeyStatus.NEW.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			SWITCH_MAP[HostKeyStatus.CHANGED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}

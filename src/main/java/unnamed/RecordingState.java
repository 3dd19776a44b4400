package unnamed;

import java.util.Date;

/**
 * State of current recording
 */
public final class RecordingState {
	private RecordingState() {
		super();
	}

	/** Current state */
	private static RecordingPhase state = RecordingPhase.IDLE;

	/** Monitoring level */
	private static int level = 0;

	/** Monitoring mode */
	private static DateRange mode = DateRange.EMPTY;

	/** Start time */
	private static Date startTime = null;

	/** End time */
	private static Date endTime = null;

	/** @return the startTime */
	public static Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public static void setStartTime(Date startTime) {
		// Publishes only on a real change, with null counted as a value. Setting the same date
		// again sends nothing.
		if ((startTime == null && RecordingState.startTime != null) || 
			(startTime != null && !startTime.equals(RecordingState.startTime))) 
		{
			RecordingState.startTime = startTime;
			notifyChanged();
		}
	}

	/** Send notification */
	private static void notifyChanged() {
		// Every setter calls this only after the field is updated, so subscribers see the new
		// value.
		SubscriberRegistrar.publish(new RunStateEvent());
	}

	/** @return the endTime 
	 */
	public static Date getEndTime() {
		return endTime;
	}

	/** @param endTime the endTime to set */
	public static void setEndTime(Date endTime) {
		if ((endTime == null && RecordingState.endTime != null) || 
			(endTime != null && !endTime.equals(RecordingState.endTime))) 
		{
			RecordingState.endTime = endTime;
			notifyChanged();
		}
	}

	/** @return the mode 
	 */
	public static DateRange getMode() {
		return mode;
	}

	/** @param mode the mode to set */
	public static void setMode(DateRange mode) {
		// mode must not be null, since equals is called on it.
		if (!mode.equals(RecordingState.mode)) {
			RecordingState.mode = mode;
			notifyChanged();
		}
	}

	/** @return the level */
	public static int getLevel() {
		return level;
	}

	/** @param level the level to set */
	public static void setLevel(int level) {
		if (level != RecordingState.level) {
			RecordingState.level = level;
			notifyChanged();
		}
	}

	/**
	 * @return true if the running state is 'Idle'
	 */
	public static boolean isIdle() {
		return state.equals(RecordingPhase.IDLE);
	}

	/**
	 * @param state the state to set
	 */
	public static void setState(RecordingPhase state) {
		// Compares enum identity, so setting the current phase again publishes nothing.
		if (RecordingState.state != state) {
			RecordingState.state = state;
			notifyChanged();
		}
	}

	/**
	 * @return the state
	 */
	public static RecordingPhase getState() {
		return state;
	}
}

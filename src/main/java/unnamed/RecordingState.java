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

	/** Seconds since the recording started */
	private static int elapsedSeconds = 0;

	/** Time range recorded so far */
	private static DateRange recordedRange = DateRange.EMPTY;

	/** Time of the last rejection by the data queue */
	private static Date rejectionTime = null;

	/** Time of the last skipped (slow) poll */
	private static Date slowPollTime = null;

	/** @return the rejectionTime */
	public static Date getRejectionTime() {
		return rejectionTime;
	}

	/**
	 * @param rejectionTime the rejectionTime to set
	 */
	public static void setRejectionTime(Date rejectionTime) {
		// Publishes only on a real change, with null counted as a value. Setting the same date
		// again sends nothing.
		if ((rejectionTime == null && RecordingState.rejectionTime != null) || 
			(rejectionTime != null && !rejectionTime.equals(RecordingState.rejectionTime))) 
		{
			RecordingState.rejectionTime = rejectionTime;
			notifyChanged();
		}
	}

	/** Send notification */
	private static void notifyChanged() {
		// Every setter calls this only after the field is updated, so subscribers see the new
		// value.
		SubscriberRegistrar.publish(new RunStateEvent());
	}

	/** @return the slowPollTime 
	 */
	public static Date getSlowPollTime() {
		return slowPollTime;
	}

	/** @param slowPollTime the slowPollTime to set */
	public static void setSlowPollTime(Date slowPollTime) {
		if ((slowPollTime == null && RecordingState.slowPollTime != null) || 
			(slowPollTime != null && !slowPollTime.equals(RecordingState.slowPollTime))) 
		{
			RecordingState.slowPollTime = slowPollTime;
			notifyChanged();
		}
	}

	/** @return the recordedRange 
	 */
	public static DateRange getRecordedRange() {
		return recordedRange;
	}

	/** @param recordedRange the recordedRange to set */
	public static void setRecordedRange(DateRange recordedRange) {
		// recordedRange must not be null, since equals is called on it.
		if (!recordedRange.equals(RecordingState.recordedRange)) {
			RecordingState.recordedRange = recordedRange;
			notifyChanged();
		}
	}

	/** @return the elapsedSeconds */
	public static int getElapsedSeconds() {
		return elapsedSeconds;
	}

	/** @param elapsedSeconds the elapsedSeconds to set */
	public static void setElapsedSeconds(int elapsedSeconds) {
		if (elapsedSeconds != RecordingState.elapsedSeconds) {
			RecordingState.elapsedSeconds = elapsedSeconds;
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

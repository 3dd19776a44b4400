package unnamed;

/** Recording phase */
public enum RecordingPhase {
	/**
	 * RecordingState starts at IDLE, and isIdle tests only for this constant.
	 */
	IDLE, STARTING, RECORDING, STOPPING 
}

/*
 * States UpdateChecker moves through during an update check, reported through getRunState.
 */
package unnamed;

public enum UpdateState {
   RUNNING,
   CANCELLING,
   FINISHED;
}

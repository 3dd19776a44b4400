/*
 * A class with no fields and only a no-argument constructor.
 */
package unnamed;

public class StopAction {
	public StopAction() {
	}
}

/*
 * An event class with no fields and only a no-argument constructor.
 */
package unnamed;

public class UpdateStateChangedEvent {
	public UpdateStateChangedEvent() {
	}
}

/*
 * Event type with no fields; ShellAppDriver reports it when no live subscriber takes it.
 */
package unnamed;

public class ZoomStateEvent {
	public ZoomStateEvent() {
	}
}

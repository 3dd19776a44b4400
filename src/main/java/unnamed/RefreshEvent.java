/*
 * Has no fields, so an instance carries nothing but its type.
 */
package unnamed;

public class RefreshEvent {
	public RefreshEvent() {
	}
}

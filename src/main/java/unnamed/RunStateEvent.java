/*
 * No fields or methods; only the type itself carries meaning.
 */
package unnamed;

public class RunStateEvent {
	public RunStateEvent() {
	}
}

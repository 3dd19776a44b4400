/*
 * Declares no state, so every instance is interchangeable with another.
 */
package unnamed;

public class SelectedPresetEvent {
	public SelectedPresetEvent() {
	}
}

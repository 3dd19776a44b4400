/*
 * Holds no data; an instance is distinguished only by its class.
 */
package unnamed;

public class SeriesChangedEvent {
	public SeriesChangedEvent() {
	}
}

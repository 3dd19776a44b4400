/*
 * An event class that carries no data and has only a no-argument constructor.
 */
package unnamed;

public class TimeRangeEvent {
	public TimeRangeEvent() {
	}
}

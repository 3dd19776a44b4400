/*
 * Carries no data; its only member is an empty constructor.
 */
package unnamed;

public class MovingAverageEvent {
	public MovingAverageEvent() {
	}
}

/*
 * Accepts timestamped numeric values, can be reset, and can have other handlers attached.
 */
package unnamed;

public interface Handler {

	void update(long timestamp, double value);

	void reset();

	void attach(Handler handler);
}

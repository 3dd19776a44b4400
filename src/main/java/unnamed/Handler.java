package unnamed;

public interface Handler {

	void update(long clock, double pixelsPerSecond);

	void reset();

	void attach(Handler handler);
}

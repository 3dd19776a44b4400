package unnamed;

public class ChartChangeEvent {
	public ChartChangeEvent() {
	}
}

package unnamed;

public class ChartLabelEvent {
	public ChartLabelEvent() {
	}
}

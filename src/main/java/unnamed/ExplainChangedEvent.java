package unnamed;

public class ExplainChangedEvent {
	public ExplainChangedEvent() {
	}
}

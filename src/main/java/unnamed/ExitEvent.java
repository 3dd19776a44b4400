package unnamed;

public class ExitEvent {
	public ExitEvent() {
	}
}

package unnamed;

public class ConnectionChangedEvent {
	public ConnectionChangedEvent() {
	}
}

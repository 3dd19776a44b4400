package unnamed;

public class ContextEvent {
	public ContextEvent() {
	}
}

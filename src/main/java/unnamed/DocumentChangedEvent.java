package unnamed;

public class DocumentChangedEvent {
	public DocumentChangedEvent() {
	}
}

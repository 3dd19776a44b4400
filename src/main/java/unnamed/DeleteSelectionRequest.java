package unnamed;

public class DeleteSelectionRequest {
	public DeleteSelectionRequest() {
	}
}

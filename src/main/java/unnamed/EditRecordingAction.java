package unnamed;

public class EditRecordingAction {
	public EditRecordingAction() {
	}
}

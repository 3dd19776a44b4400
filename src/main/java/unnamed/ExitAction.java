package unnamed;

public class ExitAction {
	public ExitAction() {
	}
}

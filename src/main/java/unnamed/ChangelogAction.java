package unnamed;

public class ChangelogAction {
	public ChangelogAction() {
	}
}

package unnamed;

public class ExplainAction {
	public ExplainAction() {
	}
}

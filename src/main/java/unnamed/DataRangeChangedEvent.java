package unnamed;

public class DataRangeChangedEvent {
	public DataRangeChangedEvent() {
	}
}

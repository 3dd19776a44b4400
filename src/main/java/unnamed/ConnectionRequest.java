package unnamed;

public class ConnectionRequest {
	public ConnectionRequest() {
	}
}

package unnamed;

public class EnterLicenseRequest {
	public EnterLicenseRequest() {
	}
}

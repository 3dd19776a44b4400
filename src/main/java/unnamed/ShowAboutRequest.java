/*
 * Empty class whose instances carry nothing besides their type.
 */
package unnamed;

public class ShowAboutRequest {
	public ShowAboutRequest() {
	}
}

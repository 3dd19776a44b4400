/*
 * Turns the main window's close request into a published ExitAction, the same event the Exit menu
 * item publishes.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
	private MainFrame frame;

	WindowCloseHandler(MainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		SubscriberRegistrar.publish(new ExitAction());
	}
}

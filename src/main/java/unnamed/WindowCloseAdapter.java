package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Handles the dialog being closed through desktop window manager-controls. */
final class WindowCloseAdapter extends WindowAdapter {

	private ConnectionSettingsDialog owner;

	WindowCloseAdapter(ConnectionSettingsDialog owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Invoked when a window is in the process of being closed. Triggers the dialog's OK action.
	 */
	@Override
	public final void windowClosing(WindowEvent e) {
		// Closing from the window frame acts exactly like pressing OK. The listener receives a
		// null event.
		owner.okListener.actionPerformed(null);
	}
}

/*
 * Links a ValidatingTextField's validation to focus: gaining focus saves its text as lastValue,
 * and losing focus calls commitValue, which restores lastValue on a veto. Temporary focus changes
 * are ignored, so switching windows neither saves nor commits.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class ValidationFocusListener implements FocusListener {

	private ConnectionSettingsDialog owner;
	private ValidatingTextField field;

	ValidationFocusListener(ValidatingTextField field, ConnectionSettingsDialog owner) {
		this.field = field;
		this.owner = owner;
	}

	/** Backups field contents for later comparison. */
	@Override
	public final void focusGained(FocusEvent e) {
		if (!e.isTemporary()) {
			field.lastValue = field.getText();
		}
	}

	/** Calls the field's "commitValue" method. */
	@Override
	public final void focusLost(FocusEvent e) {
		if (!e.isTemporary()) {
			field.commitValue();
		}
	}
}

package unnamed;

import java.beans.PropertyVetoException;

import javax.swing.JTextField;

final class ValidatingTextField extends JTextField {

	/**
	 * The text from the last non-temporary focus gain. It is restored when a veto rejects the new
	 * value.
	 */
	String lastValue;
	private ConnectionSettingsDialog owner;

	public ValidatingTextField(ConnectionSettingsDialog owner) {
		super();
		this.owner = owner;
		addFocusListener(new ValidationFocusListener(this, owner));
	}

	/**
	 * Commits the value of this field to the context it is representing. To do this, a
	 * {@link java.beans.VetoableChangeListener} is fired that will check if said context is alright
	 * with this value, too. This happens after focus is lost.
	 */
	public final void commitValue() {
		String newValue = getText();
		try {
			// Veto listeners run first. Property listeners are notified only if no veto was
			// raised.
			fireVetoableChange("value", lastValue, newValue);
			firePropertyChange("value", lastValue, newValue);
		} catch (PropertyVetoException e) {
			owner.showError(e.getMessage());
			setText(lastValue);
			requestFocus();
		}
	}
}

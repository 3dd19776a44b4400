package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

final class PortValidator implements VetoableChangeListener {

	/**
	 * Checks if the field is a numeric value between {@code 1} and {@code 65535}.
	 *
	 * @throws PropertyVetoException with a description of what's invalid about the value
	 */
	@Override
	public final void vetoableChange(PropertyChangeEvent pce) throws PropertyVetoException {
		var newValue = (String) pce.getNewValue();
		validatePort(newValue);
	}

	/**
	 * Accepts 1 to 65535. "0" and "65536" get the range error, while "80a" or empty text gets the
	 * non-numeric error. The veto carries no event.
	 */
	public static void validatePort(String newPort) throws PropertyVetoException {
		try {
			int port = Integer.parseInt(newPort);
			if (port <= 0 || port > 65535) {
				throw new PropertyVetoException(Messages.getString("field.port.errorrange"), null);
			}
		} catch (NumberFormatException nfe) {
			throw new PropertyVetoException(Messages.getString("field.port.notnumeric"), null);
		}
	}
}

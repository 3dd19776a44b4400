package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

final class ConnectionNameValidator implements VetoableChangeListener {

	private ConnectionSettingsDialog owner;

	ConnectionNameValidator(ConnectionSettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * Checks if the given name exists and prevents all but one name-field from containing it. Other
	 * than that, no real rules apply.
	 */
	@Override
	public final void vetoableChange(PropertyChangeEvent pce) throws PropertyVetoException {
		// Surrounding whitespace is ignored, so " A " collides with "A".
		String newName = ((String) pce.getNewValue()).trim();
		if ("(no name)".equals(newName)) {
			throw new PropertyVetoException(Messages.getString("field.connection.errorreserved"), pce);
		}
		// Keeping its own name is allowed. Any other name for which findBookmark returns non-null is
		// taken.
		if (!newName.equals(owner.currentBookmark.name) && owner.findBookmark(newName) != null) {
			throw new PropertyVetoException(Messages.getString("field.connection.errortaken"), pce);
		}
		owner.currentBookmark.name = newName;
		// Setting the selected element to itself makes the model fire a change event, so its row
		// repaints with the new name.
		int row = owner.bookmarkList.getSelectedIndex();
		if (row != -1) {
			owner.bookmarkListModel.setElementAt(owner.bookmarkListModel.getElementAt(row), row);
		}
	}
}

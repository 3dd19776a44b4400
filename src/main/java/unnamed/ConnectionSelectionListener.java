/*
 * Keeps the owner's field set on the selected bookmark: when the selection settles, it stores the
 * fields into the old currentBookmark, then points currentBookmark at the new selection and loads
 * its values.
 */
package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Shifts fieldset-variables to refer to the currently selected ConnectionBookmark. */
final class ConnectionSelectionListener implements ListSelectionListener {

	private ConnectionSettingsDialog owner;

	ConnectionSelectionListener(ConnectionSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}

		// A true result from validateFields puts the selection back on currentBookmark, so the
		// edited bookmark stays selected.
		if (owner.validateFields()) {
			owner.bookmarkList.setSelectedValue(owner.currentBookmark, true);
			return;
		}

		owner.storeFields();
		// An empty selection falls back to row 0.
		if (owner.bookmarkList.getSelectedIndex() == -1) {
			owner.bookmarkList.setSelectedIndex(0);
		}
		owner.currentBookmark = (ConnectionBookmark) owner.bookmarkList.getSelectedValue();
		owner.populateFields();
	}
}

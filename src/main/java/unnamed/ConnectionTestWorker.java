package unnamed;

import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

/**
 * Runs one connection test in the background and reports the outcome in a dialog when it
 * completes.
 */
final class ConnectionTestWorker extends BlockingWorker {

	private ConnectionProfile settings;
	/**
	 * Set only when the tester threw. onCompleted uses it to tell a thrown failure from a problem
	 * the tester reported itself.
	 */
	private SQLException error = null;
	private ConnectionTestAction action;

	/**
	 * Sets the ConnectionProfile to be used by the worker.
	 *
	 * @param action the event-listener that started the worker
	 * @param parent the GUI component that waits for the worker
	 * @param settings the credentials to try establishing the connection with
	 */
	ConnectionTestWorker(ConnectionTestAction action, RootPaneContainer parent, ConnectionProfile settings) {
		super(parent);
		this.action = action;
		this.settings = settings;
	}

	/**
	 * Takes the supplied credentials and tries connecting using them.
	 *
	 * @return the test result, whose problem message is null if successful
	 */
	private ConnectionTestResult testConnection() {
		DriverDataSource dataSource = ConnectionFactory.buildConnection(settings, null);
		try {
			return ConnectionTester.testConnection(dataSource, settings);
		} catch (SQLException ex) {
			error = ex;
			ConnectionTestResult result = new ConnectionTestResult();
			result.problemMessage = ex.getMessage();
			return result;
		} finally {
			// The data source is closed on success and failure alike.
			dataSource.closeConnection();
		}
	}

	/**
	 * Called when the connection-test has succeeded or failed. Displays a success-message if
	 * successful, an error-message otherwise.
	 */
	@Override
	public final void onCompleted() {
		action.owner.progressBar.setIndeterminate(false);

		try {
			ConnectionTestResult result = (ConnectionTestResult) get();
			// A null problemMessage means success. A thrown failure shows either the host-key
			// prompt or a plain error. A reported problem also shows the grant suggestion when one
			// exists.
			if (result.problemMessage != null) {
				if (error != null) {
					// The exception returned by getLastSqlException decides whether the host-key
					// prompt replaces the error message.
					var lastCause = SqlExceptionUtils.getLastSqlException(error);
					if (lastCause instanceof HostKeyVerificationException) {
						ConnectionSettingsDialog.showHostKeyPrompt((HostKeyVerificationException) lastCause);
						return;
					}
					action.owner.showError(result.problemMessage);
					return;
				}
				if (!result.grantSuggestion.isEmpty()) {
					JPanel panel = new JPanel();
					panel.setLayout(new java.awt.BorderLayout());
					panel.add(new WrappedTextArea(result.problemMessage), "North");
					panel.add(new java.awt.TextArea(result.grantSuggestion), "South");
					JOptionPane.showMessageDialog(action.owner, panel,
							Messages.getString("general.error"), JOptionPane.WARNING_MESSAGE);
				} else {
					action.owner.showError(result.problemMessage);
				}
			} else {
				JOptionPane.showMessageDialog(action.owner, Messages.getString("dlg.connok.title"),
						Messages.getString("dlg.connok.title"), JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			// Any failure from get() or the dialogs is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/** Executes the connection-test in background. */
	@Override
	protected final Object doInBackground() {
		return testConnection();
	}
}

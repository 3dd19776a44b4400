package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Starts a worker to check if the connection parameters will result in a successful connection. */
final class ConnectionTestAction implements ActionListener {

	final ConnectionSettingsDialog owner;

	ConnectionTestAction(ConnectionSettingsDialog owner) {
		this.owner = owner;
	}

	/** Creates a ConnectionProfile object and starts a ConnectionTestWorker. */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// A true result from validateFields aborts the test before any port text reaches
		// Integer.parseInt.
		if (owner.validateFields()) {
			return;
		}

		ConnectionProfile connectionSettings = new ConnectionProfile(
				owner.serverField.getText(),
				Integer.parseInt(owner.portField.getText()),
				owner.usernameField.getText(),
				owner.passwordField.getPassword());

		// With SSH on, the credential of the unselected auth type is blanked to an empty string or
		// array, so the profile carries only the chosen secret.
		if (owner.sshYesRadio.isSelected()) {
			if (owner.sshKeyAuthRadio.isSelected()) {
				String sshHost = owner.sshServerField.getText();
				int sshPort = Integer.parseInt(owner.sshPortField.getText());
				String sshUsername = owner.sshUsernameField.getText();
				// in key mode the secret field holds the key file path
				String keyFile = new String(owner.sshSecretField.getPassword());
				char[] passphrase = owner.sshKeyPassphraseField.getPassword();
				connectionSettings.overridden = true;
				connectionSettings.host = sshHost;
				connectionSettings.port = sshPort;
				connectionSettings.user = sshUsername;
				connectionSettings.setAuthType(AuthType.KEY);
				connectionSettings.password = new char[0];
				connectionSettings.keyPath = keyFile;
				connectionSettings.passphrase = passphrase;
			} else {
				String sshHost = owner.sshServerField.getText();
				int sshPort = Integer.parseInt(owner.sshPortField.getText());
				String sshUsername = owner.sshUsernameField.getText();
				char[] password = owner.sshSecretField.getPassword();
				connectionSettings.overridden = true;
				connectionSettings.host = sshHost;
				connectionSettings.port = sshPort;
				connectionSettings.user = sshUsername;
				connectionSettings.setAuthType(AuthType.PASSWORD);
				connectionSettings.password = password;
				connectionSettings.keyPath = "";
				connectionSettings.passphrase = new char[0];
			}
		}

		if (owner.sslYesRadio.isSelected()) {
			connectionSettings.setSsl(
					owner.sslKeyFileField.getText(),
					owner.sslCertFileField.getText(),
					owner.sslCaCertFileField.getText());
		}

		// Both radios are checked independently. The no-verify branch passes an empty CA cert path
		// and then sets ssl.mode to 2.
		if (owner.sslNoVerifyRadio.isSelected()) {
			connectionSettings.setSsl(
					owner.sslKeyFileField.getText(),
					owner.sslCertFileField.getText(),
					"");
			connectionSettings.ssl.mode = 2;
		}

		// onCompleted in ConnectionTestWorker switches the bar back to determinate.
		owner.progressBar.setIndeterminate(true);

		// The connection attempt runs in doInBackground, so the dialog stays responsive while it
		// waits.
		ConnectionTestWorker worker = new ConnectionTestWorker(this, owner, connectionSettings);
		worker.execute();
	}
}

/*
 * Turns the connection dialog's current field values into a ConnectionProfile and starts a
 * ConnectionTestWorker to test it in the background. Server, port, user and password are always
 * copied. SSH settings are added in key or password form when SSH is selected, and SSL file
 * settings when either SSL radio is selected. The progress bar is made indeterminate before the
 * worker starts, and the worker resets it when it completes.
 */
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
		// A true result from validateFields stops here, before any port field is parsed.
		if (owner.validateFields()) {
			return;
		}

		ConnectionProfile profile = new ConnectionProfile(
				owner.serverField.getText(),
				Integer.parseInt(owner.portField.getText()),
				owner.usernameField.getText(),
				owner.passwordField.getPassword());

		if (owner.sshYesRadio.isSelected()) {
			if (owner.sshKeyAuthRadio.isSelected()) {
				String sshHost = owner.sshServerField.getText();
				int sshPort = Integer.parseInt(owner.sshPortField.getText());
				String sshUsername = owner.sshUsernameField.getText();
				// in key mode the secret field holds the key file path
				String keyFile = new String(owner.sshSecretField.getPassword());
				char[] passphrase = owner.sshKeyPassphraseField.getPassword();
				profile.useSsh = true;
				profile.sshHost = sshHost;
				profile.sshPort = sshPort;
				profile.sshUsername = sshUsername;
				profile.setSshAuthType(AuthType.KEY);
				// The password slot is emptied in key mode so that the profile carries only
				// key-based credentials.
				profile.sshPassword = new char[0];
				profile.sshKeyFile = keyFile;
				profile.sshKeyPassphrase = passphrase;
			} else {
				String sshHost = owner.sshServerField.getText();
				int sshPort = Integer.parseInt(owner.sshPortField.getText());
				String sshUsername = owner.sshUsernameField.getText();
				char[] password = owner.sshSecretField.getPassword();
				profile.useSsh = true;
				profile.sshHost = sshHost;
				profile.sshPort = sshPort;
				profile.sshUsername = sshUsername;
				profile.setSshAuthType(AuthType.PASSWORD);
				profile.sshPassword = password;
				// In password mode the key file and passphrase are set empty.
				profile.sshKeyFile = "";
				profile.sshKeyPassphrase = new char[0];
			}
		}

		if (owner.sslYesRadio.isSelected()) {
			profile.setSsl(
					owner.sslKeyFileField.getText(),
					owner.sslCertFileField.getText(),
					owner.sslCaCertFileField.getText());
		}

		// This branch keeps the key and cert files but passes an empty CA cert path.
		if (owner.sslNoVerifyRadio.isSelected()) {
			profile.setSsl(
					owner.sslKeyFileField.getText(),
					owner.sslCertFileField.getText(),
					"");
			profile.ssl.mode = 2;
		}

		owner.progressBar.setIndeterminate(true);

		// The worker gets this action so that it can reach the dialog through action.owner when it
		// finishes.
		ConnectionTestWorker worker = new ConnectionTestWorker(this, owner, profile);
		worker.execute();
	}
}

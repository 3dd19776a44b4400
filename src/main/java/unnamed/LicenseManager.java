/*
 * Loads a license from a file in the config directory, then decides whether it stands or is
 * replaced by an in-memory free license. The file is parsed by LicenseParser and checked against
 * this machine's fingerprint. Invalid, expired, wrong-product or outdated licenses lead to Swing
 * dialogs. Entering a key activates it through LicenseClient, or through a two-step manual
 * exchange when the server cannot be reached. The resulting text is written to the same file, and
 * the application is shut down so the next start reads it. The singleton holds the shared state in
 * license and downgraded, and showRenewalReminder needs loadLicense to have set license first.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public final class LicenseManager {
	
	private final Logger log = Logger.getLogger("libo");
	
	/**
	 * Eagerly created singleton; the private constructor keeps it the only instance.
	 */
	public static LicenseManager instance = new LicenseManager();
	
	/**
	 * Null until loadLicense runs, which assigns either the parsed license or a free one.
	 */
	public License license;
	/**
	 * Set only when a loaded license failed the checks in loadLicense and handleExpiredLicense
	 * returned false.
	 */
	public boolean downgraded = false;

	private LicenseManager() {}
	
	//--------------------------------------------------------------------------
	
	private static String licenseFilePath() {
		// Reading in loadLicense, writing in enterLicenseKey and deleting all resolve to this
		// path, so a stored key is what the next load reads.
		return new File(DataPaths.getConfigPath(), "licensedata.txt").getAbsolutePath();
	}
	
	//--------------------------------------------------------------------------
	
	private License getLicense() {
		return license;
	}
	
	//--------------------------------------------------------------------------
	
	public void loadLicense() {
		try {

			// Reading, parsing and the host check run inside SwingTasks.runInWorker; the catches
			// below sort what it throws, and on any exception the field is not assigned.
			license = (License) SwingTasks.runInWorker(new ResultProducer<License>() {

				public License run() throws IOException, ValidationException {
					byte[] raw = FileUtils.readBytes(licenseFilePath());
					License license = LicenseParser.parseLicense(new String(raw, StandardCharsets.UTF_8));
					validateLicense(license);
					return license;
				}

			});			
		} catch (IOException ex) {
			// A missing or unreadable file lands here; license keeps its previous value (null on a
			// first call), so the free license is installed below.
			this.log.warn("Cannot parse data, failed to read file " + licenseFilePath() + " - " + ex.getMessage());
		} catch (ValidationException ex) {
			// Covers both parse errors and a host-key mismatch; after the warning, license is
			// normally still null and the free license follows.
			this.log.warn("License is bad " + ex.getMessage());
			// If license file contains corrupt data.
			JOptionPane.showMessageDialog(
					ThreadTimeline.frame, 
					Messages.getString("err.licinvalid.text") + "\n" + ex.getMessage(),
					Messages.getString("err.licinvalid.title"), 
					JOptionPane.WARNING_MESSAGE
				);
		} catch (RuntimeException ex) {
			// Rethrown as is so the generic catch below does not wrap it a second time.
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		if (license != null) { 
			// Three reasons to treat a license as lapsed: it is expired, it is for another product
			// code, or its nonzero seats value is below the first part of the running version,
			// e.g. seats 3 with first part 4; seats 0 skips the version check.
			if (isExpired(license) || 
					isWrongProduct(license) || 
					(license.seats != 0 && license.seats < new VersionNumber(AppConfig.getVersion()).getPart(0))) {
				// True only after a new key was stored and shutdown was called; false means the
				// user skipped or closed the dialog, or key entry failed.
				if (!handleExpiredLicense(license)) {
					downgraded = true;
					installFreeLicense();
				}
			}
		}
		else {
			// No license file or corrupt data. Install free license.
			installFreeLicense();
		}

	}

	//--------------------------------------------------------------------------
	
	private boolean isDowngraded() {
		return downgraded;
	}

	//--------------------------------------------------------------------------
	
	private void installFreeLicense() {
		// Built only in memory and never written to the license file: edition 'F', zero numbers,
		// and host keys taken from the current machine's fingerprint.
		license = new License(0, "", 'F', 0, "", AppConfig.getProductCode(), 0, SystemFingerprint.getAll());
	}
	
	//--------------------------------------------------------------------------
	
	private static void validateLicense(License license) throws ValidationException {
		// Counts how many of the license's host keys this machine recognises.
		int found = 0;
		int notFound = 0;
		for (HostKey hostKey : (List<HostKey>) license.features) {
			if (SystemFingerprint.isKnown(hostKey)) {
				++found;
			}
			else {
				++notFound;
			}
		}
		
		// Rejects only when there is at least one host key and none matches. An empty key list
		// passes; 3 keys with 1 known passes; 2 keys with 0 known throws.
		if (notFound == 0 || found != 0) {
			return;
		}
		
		throw new ValidationException(Messages.getString("err.licdifferent"));
	}
		
	/**
	 * Returns true only when a new key was entered, which also triggers shutdown.
	 */
	private boolean handleExpiredLicense(License expiredLicense) {
		Date expiryDate = expiredLicense.getExpiryDate();
		this.log.info("License expired.");
		Object[] options = {
				Messages.getString("dlg.licexpired.skip"), 
				Messages.getString("dlg.licexpired.enternew"), 
				Messages.getString("dlg.licexpired.buynew")
			};

		// showOptionDialog returns the index of the chosen option, so skip is 0 (YES_OPTION),
		// enter is 1 (NO_OPTION) and buy is 2 (CANCEL_OPTION). Closing the window returns
		// CLOSED_OPTION and goes to the downgrade branch. Buy is preselected.
		int answer = JOptionPane.showOptionDialog(
				ThreadTimeline.frame, 
				CommandId.wrapWords(Messages.format("dlg.licexpired.text", expiryDate), 90),
				Messages.getString("dlg.licexpired.title"), 
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE, 
				null,
				options,
				options[2]);

		// Buy a new license
		if (answer == JOptionPane.CANCEL_OPTION) {
			// Start browser
			BrowserLauncher.openUrl(AppConfig.getBuyUrl());
			// After the browser opens, the key dialog is shown straight away so a purchased key
			// can be pasted in.
			if (enterLicenseKey()) {
				shutdown();
				return true;
			}
			else {
				return false;
			}
		} 
		else if (answer == JOptionPane.NO_OPTION) {
			// User wants to enter a new license.
			if (enterLicenseKey()) {
				shutdown();
				return true;
			}
			else {
				return false;
			}
		}
		else {
			// Skip or a closed window; the caller then installs the free license and sets
			// downgraded.
			this.log.info("Downgrading license to free version.");
			return false;
		}
	}
	
	public void showNagDialog() {
		Object[] options = {
			Messages.getString("dlg.nagupgrade.skip"), 
			Messages.getString("dlg.nagupgrade.enter"), 
			Messages.getString("dlg.nagupgrade.buynew"), 
		};

		// Same index mapping as handleExpiredLicense: 1 enters a key, 2 buys one, and skip or
		// closing does nothing.
		int answer = JOptionPane.showOptionDialog(
				ThreadTimeline.frame, 
				CommandId.wrapWords(Messages.getString("dlg.nagupgrade.text"), 90),
				Messages.getString("dlg.nagupgrade.title"), 
				JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE, 
				null,
				options,
				options[2]);
		
		if (answer == JOptionPane.CANCEL_OPTION) {
			BrowserLauncher.openUrl(AppConfig.getBuyUrl());
			if (enterLicenseKey()) {
				shutdown();
			}
		}
		else if (answer == JOptionPane.NO_OPTION) {
			// entering new license
			if (enterLicenseKey()) {
				shutdown();
			}
		}
	}

	//--------------------------------------------------------------------------

	public static void shutdown() {
		// RestartPolicy decides whether ApplicationExiter handles the exit or the JVM is stopped
		// directly.
		if (RestartPolicy.canRestart()) {
			ApplicationExiter.exit();
		}
		else {
			System.exit(0);
		}
	}

	//--------------------------------------------------------------------------
	
	private static boolean isOutdatedVersion(License license) {
		// Same test as the inline version check in loadLicense.
		if (license.seats != 0 && 
			 	license.seats < new VersionNumber(AppConfig.getVersion()).getPart(0)) {
			return true;
		}
		else {
			return false;
		}
	}

	private static boolean isWrongProduct(License license) {
		// buildLicense rejects a missing p property, so parsed licenses reach equals with a
		// non-null checksum.
		if (!license.checksum.equals(AppConfig.getProductCode())) {
			return true;
		}
		else {
			return false;
		}
	}

	private static boolean isExpired(License license) {
		// Perpetual licenses never expire; any other license expires once the current time is past
		// its expiry date.
		if (!license.isPerpetual() && new Date().after(license.getExpiryDate())) {
			return true;
		}
		else {
			return false;
		}
	}

	//----------------------------------------------------------------------
	
	public static void deleteLicenseFile() {
		// File.delete reports failure through its ignored boolean result, not through an
		// exception.
		new File(licenseFilePath()).delete();
	}

	//--------------------------------------------------------------------------
	
	/**
	 * Show the dialog window and prompts for entering a new license key. 
	 * 
	 * @return <code>true</code> if a new key was entered successfully
	 * 				<code>false</code> if dialog window was canceled or none or a bad
	 * 				key was entered.  
	 */
	public boolean enterLicenseKey() {
		// Stays null until activation or manual registration yields license text to store.
		String encodedKey = null;
		
		// The same text area and panel are reused on every pass of the loop, so a rejected key
		// stays visible for editing.
		CopyPasteTextArea key = new CopyPasteTextArea();
		key.setFont(new Font("Monospaced", Font.PLAIN, 11));
		key.setEditable(true);
		
		JScrollPane scroll = new JScrollPane(key);
		scroll.setPreferredSize(new Dimension(350, 100));
		
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("insets 0"));
		panel.add(new JLabel(Messages.getString("dlg.regkey.text")), "wrap");
		panel.add(scroll, "wrap");
		
		int answer = JOptionPane.CANCEL_OPTION;
		// Repeats until a key is stored (return true), or the user cancels or closes the dialog.
		do {
			answer = JOptionPane.showOptionDialog(
					ThreadTimeline.frame, 
					panel,
					Messages.getString("dlg.regkey.title"), 
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.UNDEFINED_CONDITION, 
					null,
					null,
					null);

			// Any answer other than cancel or close is treated as OK.
			if (answer != JOptionPane.CANCEL_OPTION && answer != JOptionPane.CLOSED_OPTION) {
				String keyText = key.getText();
				try {
					// Returns the license text to store. An invalid key leaves encodedKey null, so
					// the loop shows the key dialog again.
					encodedKey = LicenseClient.activateKey(keyText);
				} 
				catch (ValidationException ex) {
					JOptionPane.showMessageDialog(
							ThreadTimeline.frame, 
							Messages.getString("err.regkeyinvalid.text") + "\n" + ex.getMessage(),
							Messages.getString("err.regkeyinvalid.title"), 
							JOptionPane.WARNING_MESSAGE
						);
				} catch (RemoteException ex) {
					// Reached when the activation server is unreachable. Retry is 0 (YES_OPTION),
					// manual is 1 and cancel is 2 (CANCEL_OPTION).
					Object[] options = {
						Messages.getString("dlg.regserver.retry"),
						Messages.getString("dlg.regserver.manual"),
						Messages.getString("dlg.regserver.cancel")
					};

					int answer2 = JOptionPane.showOptionDialog(
							ThreadTimeline.frame, 
							CommandId.wrapWords(Messages.getString("dlg.regserver.text"), 90),
							Messages.getString("dlg.regserver.title"),
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE, 
							null, 
							options, 
							options[0]);
					
					if (answer2 == JOptionPane.CANCEL_OPTION) {
						return false;
					}
					else if (answer2 != JOptionPane.YES_OPTION) {
						try {
							encodedKey = manualRegistration(keyText);
							if (encodedKey == null) {
								return false;
							}
						} catch (ValidationException ex2) {
							// A ValidationException from manualRegistration leaves this method
							// unchecked instead of reshowing the dialog.
							throw new RuntimeException(ex2);
						}
					}
				}
				
				if (encodedKey != null) {
					
					try {
						// A write failure is only logged; the success dialog and the true result
						// still follow.
						FileUtils.writeFile(licenseFilePath(), encodedKey.getBytes(StandardCharsets.UTF_8));
					} 
					catch (Exception ex) {
						log.error("Failed to store license data in " + licenseFilePath() + " - " + ex.getMessage());
					}
					
					JOptionPane.showMessageDialog(
							ThreadTimeline.frame, 
							CommandId.wrapWords(Messages.getString("dlg.regok.text"), 65),
							Messages.getString("dlg.regok.title"), 
							JOptionPane.INFORMATION_MESSAGE
						);

					return true;
				}
			}
		} while (answer != JOptionPane.CANCEL_OPTION && answer != JOptionPane.CLOSED_OPTION);
		
		return false;
	}
	
	/**
	 * Step 1 shows the encoded block for the user to pass on. Step 2 loops until the pasted reply
	 * passes LicenseClient.extractLicense or the user cancels. Returns null on cancel, otherwise
	 * the raw pasted text.
	 */
	private String manualRegistration(String keyData) throws ValidationException {
		String licenseBlock = LicenseClient.encodeLicenseBlock(keyData);
		
		CopyPasteTextArea block = new CopyPasteTextArea();
		block.setFont(new Font("Monospaced", Font.PLAIN, 11));
		block.setEditable(false);
		block.setText(licenseBlock);
		
		JScrollPane scroll = new JScrollPane(block);
		scroll.setPreferredSize(new Dimension(450, 200));
		
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("insets 0"));
		panel.add(new JLabel(Messages.getString("dlg.manreg1.text1")), "wrap");
		panel.add(new JLabel(Messages.format("dlg.manreg1.text2", AppConfig.getSupportEmail())), "wrap");
		panel.add(scroll, "wrap");

		// Custom buttons make the return value an index: 0 is next, 1 is cancel. Closing the
		// window returns -1, which is not 1, so step 2 still follows.
		int answer = JOptionPane.showOptionDialog(
				ThreadTimeline.frame, 
				panel,
				Messages.format("dlg.manreg1.title", 1, 2), 
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.UNDEFINED_CONDITION, 
				null,
				new String[] {Messages.getString("dlg.manreg1.next"), Messages.getString("dlg.manreg1.cancel")},
				null);

		// Second button: cancel
		if (answer == 1) {
			log.info("Manual registration canceled.");
			return null;
		}
		
		String result;
		boolean error;
		do {
			// A new text area on each pass, so a rejected paste is cleared before the next try.
			CopyPasteTextArea key = new CopyPasteTextArea();
			key.setFont(new Font("Monospaced", Font.PLAIN, 11));
			key.setEditable(true);
			
			JScrollPane scroll2 = new JScrollPane(key);
			scroll2.setPreferredSize(new Dimension(450, 300));
			
			JPanel panel2 = new JPanel();
			panel2.setLayout(new MigLayout("insets 0"));
			panel2.add(new JLabel(Messages.format("dlg.manreg2.text1", AppConfig.getSupportEmail())), "wrap");
			panel2.add(new JLabel(Messages.getString("dlg.manreg2.text2")), "wrap");
			panel2.add(scroll2, "wrap");
			
			answer = JOptionPane.showOptionDialog(
						ThreadTimeline.frame, 
						panel2,
						Messages.format("dlg.manreg1.title", 2, 2), 
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.UNDEFINED_CONDITION, 
						null,
						new String[] {Messages.getString("dlg.manreg2.finish"), Messages.getString("dlg.manreg2.cancel")},
						null);

			// Second button: cancel
			if (answer == 1) {
				log.info("Manual registration canceled.");
				return null;
			}
			
			result = key.getText();
			
			try {
				// The extracted value is discarded; the call only decides whether the text is
				// accepted.
				LicenseClient.extractLicense(result);
				error = false;
			}
			catch (ValidationException ex) {
				JOptionPane.showMessageDialog(
						ThreadTimeline.frame, 
						Messages.getString("err.licdatainvalid.text") + "\n" + ex.getMessage(),
						Messages.getString("err.licdatainvalid.title"), 
						JOptionPane.WARNING_MESSAGE
					);
				error = true;
			}
		} while (error);

		// This text is what enterLicenseKey writes to the license file and what LicenseParser
		// later parses.
		return result;
	}
	
	//--------------------------------------------------------------------------

	public void showRenewalReminder() {
		Object[] options = {
			Messages.getString("dlg.nagreminder.skip"), 
			Messages.getString("dlg.nagreminder.contact"), 
		};

		// Skip is 0 and contact is 1 (NO_OPTION), and contact is preselected; license must be
		// non-null here because its expiry date is read.
		int answer = JOptionPane.showOptionDialog(
				ThreadTimeline.frame, 
				CommandId.wrapWords(Messages.format("dlg.nagreminder.text", license.getExpiryDate()), 90),
				Messages.getString("dlg.nagreminder.title"), 
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE, 
				null,
				options,
				options[1]);
		
		if (answer == JOptionPane.NO_OPTION) {
			// Opens the contact page with a subject query that carries the license number.
			BrowserLauncher.openUrl(AppConfig.getContactUrl() + "?subject=Renew+license+" + license.licenseNumber);
		}
	}

}

/*
 * Builds the File, Edit and Help menus. Each item either calls a static handler or publishes a
 * fixed event object through SubscriberRegistrar. Enabled states follow RecordingState and
 * AppStatus and are recomputed on DocumentChangedEvent and RunStateEvent. Delete Selection is
 * enabled only while the chart's show-all flag is set and is updated on ZoomStateEvent. On macOS,
 * Exit and About are left out of the menus and About is installed through MacMainMenuInstaller
 * instead.
 */
package unnamed;

import com.dorratec.jetprof.ui.app.MacMainMenuInstaller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import org.bushe.swing.event.annotation.EventSubscriber;

public final class MainMenuBar extends JMenuBar {
	/**
	 * Kept as fields so updateEnabledState can toggle them after construction.
	 */
	private JMenuItem newItem;
	private JMenuItem openItem;
	private JMenuItem saveItem;
	private JMenuItem saveAsItem;
	private JMenuItem closeItem;
	private JMenuItem startRecordingItem;
	private JMenuItem stopRecordingItem;
	private JMenuItem editConnectionSettingsItem;
	private JMenuItem editRecordingSettingsItem;
	private JMenuItem explainItem;
	private JMenuItem saveReportItem;
	private JMenuItem deleteSelectionItem;
	private JMenu languageMenu;


	public MainMenuBar() {
		
		add(createFileMenu());
		add(createEditMenu());
		add(createHelpMenu());
		
		MainMenuBar.installMacMenu();
		
		// Must run after all three menus are created, because it dereferences the item fields they
		// assign.
		updateEnabledState();
		SubscriberRegistrar.register(this);
		// Called with null to set Delete Selection's initial state; the handler ignores its
		// argument.
		onShowAllChanged(null);
	}

	private static void installMacMenu() {
		if (!BrowserLauncher.isMac()) {
			return;
		}
		MacMainMenuInstaller.install(MainMenuBar::showAbout);
	}

	private JMenu createFileMenu() {
		JMenu fileMenu = new JMenu(Messages.getString("menu.file"));

		newItem = createItem("menu.new", MainMenuBar::onNew);
		openItem = createItem("menu.open", MainMenuBar::onOpen);
		saveItem = createItem("menu.save", MainMenuBar::onSave);
		saveAsItem = createItem("menu.saveas", MainMenuBar::onSaveAs);
		// Close uses the same handler as New, both closing the current project.
		closeItem = createItem("menu.close", MainMenuBar::onNew);
		// These event objects are created once, so every click publishes the same instance.
		saveReportItem = createItem("menu.savereport", new NullableText());

		editConnectionSettingsItem = createItem("menu.editconnectionsettings", new ConnectionRequest());
		editRecordingSettingsItem = createItem("menu.editrecordingsettings", new EditRecordingAction());

		fileMenu.add(newItem);
		fileMenu.add(openItem);
		fileMenu.add(saveItem);
		fileMenu.add(saveAsItem);
		fileMenu.add(closeItem);
		fileMenu.addSeparator();
		fileMenu.add(saveReportItem);
		fileMenu.addSeparator();
		fileMenu.add(editConnectionSettingsItem);
		fileMenu.add(editRecordingSettingsItem);
		// only create File | Exit item under Windows & Linux
		if (!BrowserLauncher.isMac()) {
			fileMenu.addSeparator();
			fileMenu.add(createItem("menu.exit", new ExitAction()));
		}
		return fileMenu;
	}

	@EventSubscriber
	public final void onDocumentChanged(DocumentChangedEvent e) {
		updateEnabledState();
	}


	@EventSubscriber
	public final void onRunStateChanged(RunStateEvent event) {
		updateEnabledState();
	}

	private void updateEnabledState() {
		// File operations need an idle recorder. Save also needs unsaved activity and an existing
		// file; Close needs an existing file.
		newItem.setEnabled(RecordingState.isIdle());
		openItem.setEnabled(RecordingState.isIdle());
		saveItem.setEnabled(RecordingState.isIdle() && AppStatus.isActive() && AppStatus.getFile() != null);
		saveAsItem.setEnabled(RecordingState.isIdle());
		closeItem.setEnabled(RecordingState.isIdle() && AppStatus.getFile() != null);

		// Start and Stop are always opposite, since both are derived from the same isIdle value.
		stopRecordingItem.setEnabled(!RecordingState.isIdle());
		startRecordingItem.setEnabled(RecordingState.isIdle());
		editConnectionSettingsItem.setEnabled(RecordingState.isIdle());
		editRecordingSettingsItem.setEnabled(RecordingState.isIdle());
	}

	private JMenu createEditMenu() {
		JMenu editMenu = new JMenu(Messages.getString("menu.edit"));
		stopRecordingItem = createItem("menu.stoprecording", new StopAction());
		startRecordingItem = createItem("menu.startrecording", new ConnectionChangedEvent());
		deleteSelectionItem = createItem("menu.deleteselection", MainMenuBar::confirmDeleteSelection);
		explainItem = createItem("menu.explain", new ExplainAction());

		editMenu.add(startRecordingItem);
		editMenu.add(stopRecordingItem);
		editMenu.addSeparator();
		editMenu.add(deleteSelectionItem);
		editMenu.addSeparator();
		editMenu.add(explainItem);

		return editMenu;
	}

	private JMenu createHelpMenu() {
		JMenu helpMenu = new JMenu(Messages.getString("menu.help"));
		languageMenu = createLanguageMenu();
		helpMenu.add(languageMenu);
		// Must come after languageMenu is assigned, because it reads that menu's items by index.
		syncLanguageSelection(Messages.getLocale());
		helpMenu.add(createItem("menu.onlinedoc", MainMenuBar::openOnlineDoc));
		helpMenu.add(createItem("menu.facebook", MainMenuBar::openFacebookPage));
		helpMenu.addSeparator();
		helpMenu.add(createItem("menu.buylicense", MainMenuBar::buyLicense));
		helpMenu.add(createItem("menu.enterkey", MainMenuBar::enterLicenseKey));
		helpMenu.addSeparator();
		helpMenu.add(createItem("menu.changelog", new ChangelogAction()));
		// only create Help|About item under Windows & Linux
		if (!BrowserLauncher.isMac()) {
			helpMenu.add(createItem("menu.about", MainMenuBar::showAbout));
		}

		return helpMenu;
	}

	@EventSubscriber
	public final void onShowAllChanged(ZoomStateEvent event) {
		boolean showAll = ChartController.getInstance().isShowAllEnabled();
		deleteSelectionItem.setEnabled(showAll);
	}

	private JMenu createLanguageMenu() {
		JMenu menu = new JMenu(Messages.getString("menu.language"));

		// each language is shown in its own language
		for (Locale locale : Messages.getSupportedLocales()) {
			addLanguageItem(menu, locale);
		}

		return menu;
	}

	private void addLanguageItem(JMenu menu, Locale locale) {
		// Each language is labelled in its own tongue, for example Locale.GERMAN shows as
		// "Deutsch".
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(locale.getDisplayLanguage(locale));
		item.addActionListener(e -> changeLanguage(locale));
		menu.add(item);

	}

	/**
	 * Saves the choice in AppSettings, switches Messages, moves the radio mark and tells the user.
	 * Menu texts that were already built are not re-read here.
	 */
	private void changeLanguage(Locale locale) {
		AppSettings.setLocale(locale);
		Messages.setLocale(locale);
		syncLanguageSelection(locale);
		JOptionPane.showMessageDialog(ThreadTimeline.frame, Messages.getString("dlg.langchanged.text"), Messages.getString("dlg.langchanged.title"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Makes radio button in language menu select specified locale.
	 *
	 * @param locale the selected locale.
	 */
	private void syncLanguageSelection(Locale locale) {
		// Item i of languageMenu must match supported locale i. This holds because
		// createLanguageMenu adds one item per locale, in list order, and nothing else is added to
		// that menu.
		for (int i = 0; i < Messages.getSupportedLocales().size(); i++) {
			Locale l = Messages.getSupportedLocales().get(i);
			JMenuItem item = languageMenu.getItem(i);
			item.setSelected(locale.equals(l));
		}
	}


	private static void confirmDeleteSelection(ActionEvent e) {
		Object[] options = {
				Messages.getString("menu.dlg.deleteselection.yes"),
				Messages.getString("menu.dlg.deleteselection.no") };
		int n = JOptionPane.showOptionDialog(ThreadTimeline.frame,
				Messages.getString("menu.dlg.deleteselection.text"),
				Messages.getString("menu.dlg.deleteselection.title"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null, //do not use a custom Icon
				options, //the titles of buttons
				options[1]); //default button title
		// Closing the dialog returns CLOSED_OPTION, which is not YES, so only an explicit Yes
		// publishes the delete request. "No" is the default button.
		if (n != JOptionPane.YES_OPTION) {
			return;
		}
		SubscriberRegistrar.publish(new DeleteSelectionRequest());
	}


	private static void onNew(ActionEvent e) {
		ProjectManager.closeProject();
	}

	private static void onSave(ActionEvent e) {
		ProjectManager.save();
	}

	private static void onOpen(ActionEvent e) {
		ProjectManager.openProject();
	}

	private static void onSaveAs(ActionEvent e) {
		ProjectManager.saveAs();
	}

	private static void openOnlineDoc(ActionEvent e) {
		BrowserLauncher.openUrl(AppConfig.getDocUrl());
	}

	private static void openFacebookPage(ActionEvent e) {
		BrowserLauncher.openUrl(AppConfig.getFacebookUrl());
	}

	private static void buyLicense(ActionEvent e) {
		BrowserLauncher.openUrl(AppConfig.getBuyUrl());
	}

	private static void enterLicenseKey(ActionEvent e) {
		boolean changed = LicenseManager.instance.enterLicenseKey();
		// The request is published only when the license key actually changed.
		if (changed) {
			SubscriberRegistrar.publish(new EnterLicenseRequest());
		}
	}

	private static void showAbout(ActionEvent e) {
		SubscriberRegistrar.publish(new ShowAboutRequest());
	}

	/**
	 * Publishes the same event object on every click.
	 */
	private static JMenuItem createItem(String key, Object event) {
		JMenuItem item = new JMenuItem(Messages.getString(key));
		item.addActionListener(e -> SubscriberRegistrar.publish(event));
		return item;
	}

	/**
	 * Overload used for the method references above; the listener is attached unchanged.
	 */
	private static JMenuItem createItem(String key, ActionListener l) {
		JMenuItem item = new JMenuItem(Messages.getString(key));
		item.addActionListener(l);
		return item;
	}

}

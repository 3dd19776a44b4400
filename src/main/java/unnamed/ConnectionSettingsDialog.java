package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.EventSubscriber;

public final class ConnectionSettingsDialog extends PersistentDialog {
    private static ConnectionSettingsDialog instance = null;
    final Logger log = Logger.getLogger(this.getClass());
    private JButton addButton = new JButton(Messages.getString("general.add"));
    private JButton copyButton = new JButton(Messages.getString("general.copy"));
    private JButton deleteButton = new JButton(Messages.getString("general.delete"));
    private ValidatingTextField bookmarkNameField = new ValidatingTextField(this);
    JTextField serverField = new JTextField();
    ValidatingTextField portField = new ValidatingTextField(this);
    JTextField usernameField = new JTextField();
    JPasswordField passwordField = new JPasswordField();
    JRadioButton sslYesRadio = new JRadioButton(Messages.getString("general.yes"), false);
    private JRadioButton sslNoRadio = new JRadioButton(Messages.getString("general.no"), false);
    JRadioButton sslNoVerifyRadio = new JRadioButton(Messages.getString("field.usessl.noverify"), false);
    private JLabel sslKeyLabel = new JLabel(Messages.getString("field.sslkey"));
    private JLabel sslCertLabel = new JLabel(Messages.getString("field.sslcert"));
    private JLabel sslCaCertLabel = new JLabel(Messages.getString("field.sslcacert"));
    JTextField sslKeyFileField = new JTextField();
    JTextField sslCertFileField = new JTextField();
    JTextField sslCaCertFileField = new JTextField();
    private JButton chooseSslKeyButton = new JButton(Messages.getString("dlg.ConnectionSettingsDialog.choose"));
    private JButton chooseSslCertButton = new JButton(Messages.getString("dlg.ConnectionSettingsDialog.choose"));
    private JButton chooseSslCaCertButton = new JButton(Messages.getString("dlg.ConnectionSettingsDialog.choose"));
    JRadioButton sshYesRadio = new JRadioButton(Messages.getString("general.yes"), false);
    private JRadioButton sshNoRadio = new JRadioButton(Messages.getString("general.no"), false);
    private JLabel sshUsernameLabel = new JLabel(Messages.getString("field.sshusername"));
    JTextField sshUsernameField = new JTextField();
    private JLabel sshServerLabel = new JLabel(Messages.getString("field.sshserver"));
    JTextField sshServerField = new JTextField();
    private JLabel sshPortLabel = new JLabel(Messages.getString("field.sshport"));
    ValidatingTextField sshPortField = new ValidatingTextField(this);
    private JLabel sshAuthTypeLabel = new JLabel(Messages.getString("field.sshauthtype"));
    private JLabel sshSecretLabel = new JLabel();
    JPasswordField sshSecretField = new JPasswordField();
    JRadioButton sshKeyAuthRadio = new JRadioButton(Messages.getString("field.sshauthtype.key"), false);
    private JRadioButton sshPasswordAuthRadio = new JRadioButton(Messages.getString("field.sshauthtype.password"), false);
    private JButton chooseSshKeyButton = new JButton(Messages.getString("dlg.ConnectionSettingsDialog.choose"));
    private JLabel sshKeyPassphraseLabel = new JLabel(Messages.getString("field.sshkeypass"));
    JPasswordField sshKeyPassphraseField = new JPasswordField();
    private JButton okButton = new JButton(Messages.getString("general.ok"));
    private JButton cancelButton = new JButton(Messages.getString("general.cancel"));
    private JButton recordButton = new JButton(Messages.getString("dlg.ConnectionSettingsDialog.record"));
    private JButton testButton = new JButton(Messages.getString("dlg.ConnectionSettingsDialog.test"));
    JProgressBar progressBar;
    ConnectionBookmark currentBookmark;
    ArrayList bookmarks = new ArrayList();
    DefaultListModel bookmarkListModel;
    JList bookmarkList;
    private String selectedBookmarkName = "";
    private AesCipher cipher = new AesCipher();
    ActionListener okListener = event -> this.applyAndClose();
    private ActionListener recordListener = event -> {
        if (!this.applyAndClose()) {
            return;
        }
        SubscriberRegistrar.publish(new ConnectionChangedEvent());
    };
    private ActionListener testListener = new ConnectionTestAction(this);
    private ActionListener cancelListener = event -> this.dispose();
    private ListSelectionListener bookmarkSelectionListener = new ConnectionSelectionListener(this);
    private ActionListener addListener = new NewConnectionAction(this);
    private ActionListener copyListener = new DuplicateConnectionAction(this);
    private ActionListener deleteListener = new DeleteConnectionAction(this);
    private VetoableChangeListener nameVetoListener = new ConnectionNameValidator(this);
    private ActionListener sshToggleListener = event -> {
        boolean selected = sshYesRadio.isSelected();
        sshKeyPassphraseLabel.setEnabled(selected);
        sshSecretLabel.setEnabled(selected);
        sshServerLabel.setEnabled(selected);
        sshServerField.setEnabled(selected);
        sshPortLabel.setEnabled(selected);
        sshPortField.setEnabled(selected);
        sshUsernameLabel.setEnabled(selected);
        sshUsernameField.setEnabled(selected);
        sshSecretField.setEnabled(selected);
        sshAuthTypeLabel.setEnabled(selected);
        sshKeyAuthRadio.setEnabled(selected);
        sshPasswordAuthRadio.setEnabled(selected);
        sshKeyPassphraseField.setEnabled(selected);
        chooseSshKeyButton.setEnabled(selected);
        if (!selected) {
            sshServerField.setText("");
            sshPortField.setText("22");
            sshUsernameField.setText("");
            sshSecretField.setText("");
            sshKeyPassphraseField.setText("");
        }
        sshKeyAuthRadio.doClick();
    };
    private ActionListener sslToggleListener = event -> {
        boolean sslOn = this.sslYesRadio.isSelected() || this.sslNoVerifyRadio.isSelected();
        boolean selected = this.sslYesRadio.isSelected();
        this.sslKeyFileField.setEnabled(sslOn);
        this.sslCertFileField.setEnabled(sslOn);
        this.sslCaCertFileField.setEnabled(selected);
        this.sslKeyLabel.setEnabled(sslOn);
        this.sslCertLabel.setEnabled(sslOn);
        this.sslCaCertLabel.setEnabled(selected);
        this.chooseSslKeyButton.setEnabled(sslOn);
        this.chooseSslCertButton.setEnabled(sslOn);
        this.chooseSslCaCertButton.setEnabled(selected);
        if (!sslOn) {
            this.sslCertFileField.setText("");
            this.sslKeyFileField.setText("");
        }
        if (!selected) {
            this.sslCaCertFileField.setText("");
        }
    };
    private ActionListener sshAuthToggleListener = event -> {
        boolean selected;
        if (selected = this.sshKeyAuthRadio.isSelected()) {
            this.sshSecretLabel.setText(Messages.getString("field.sshprivatekey"));
            this.sshSecretField.setText("");
            this.sshSecretField.setEchoChar('\u0000');
        } else {
            this.sshKeyPassphraseField.setText("");
            this.sshSecretLabel.setText(Messages.getString("field.sshpassword"));
            this.sshSecretField.setText("");
            this.sshSecretField.setEchoChar((char) 42);
        }
        this.chooseSshKeyButton.setVisible(selected);
        this.sshKeyPassphraseLabel.setVisible(selected);
        this.sshKeyPassphraseField.setVisible(selected);
    };
    private PortValidator portValidator = new PortValidator();
    private ActionListener chooseSshKeyListener = new FileChooserAction(this.sshSecretField);
    private ActionListener chooseSslKeyListener = new FileChooserAction(this.sslKeyFileField);
    private ActionListener chooseSslCertListener = new FileChooserAction(this.sslCertFileField);
    private ActionListener chooseSslCaCertListener = new FileChooserAction(this.sslCaCertFileField);

    public static synchronized ConnectionSettingsDialog getInstance() {
        if (instance == null) {
            instance = new ConnectionSettingsDialog();
        }
        return instance;
    }

    private ConnectionSettingsDialog() {
        super(Messages.getString("dlg.ConnectionSettingsDialog.title"));
        JPanel bookmarksPanel;
        bookmarksPanel = new JPanel(new MigLayout("", "", "[grow]10[]"));
        bookmarksPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("dlg.ConnectionSettings.bookmarks")));
        this.bookmarkList = new JList<>(new DefaultListModel());
        this.bookmarkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.bookmarkList.setVisibleRowCount(-1);
        this.bookmarkList.addListSelectionListener(this.bookmarkSelectionListener);
        bookmarksPanel.add(new JScrollPane(this.bookmarkList), "width 350::, height 120::, grow, wrap");
        JPanel bookmarkButtonsPanel;
        bookmarkButtonsPanel = new JPanel(new MigLayout("insets 0"));
        bookmarkButtonsPanel.add(this.addButton, "sg a, width 100::");
        bookmarkButtonsPanel.add(this.copyButton, "sg a, gap unrelated");
        bookmarkButtonsPanel.add(this.deleteButton, "sg a, gap unrelated");
        this.addButton.addActionListener(this.addListener);
        this.copyButton.addActionListener(this.copyListener);
        this.deleteButton.addActionListener(this.deleteListener);
        bookmarksPanel.add(bookmarkButtonsPanel, "wrap");
        JPanel connectionPanel;
        connectionPanel = new JPanel(new MigLayout("", "[align right,170::][200::][][]", "[]15[][][]20[][][][]20[][][][][][]20[]20"));
        connectionPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("dlg.ConnectionSettingsDialog.connection")));
        connectionPanel.add(new JLabel(Messages.getString("field.connection")));
        connectionPanel.add(this.bookmarkNameField, "wrap, grow, span 3");
        connectionPanel.add(new JLabel(Messages.getString("field.server")));
        connectionPanel.add(this.serverField, "grow");
        connectionPanel.add(new JLabel(Messages.getString("field.port")), "align right, gap related");
        connectionPanel.add(this.portField, "wrap, width 50!");
        connectionPanel.add(new JLabel(Messages.getString("field.username")));
        connectionPanel.add(this.usernameField, "wrap, grow");
        connectionPanel.add(new JLabel(Messages.getString("field.password")));
        connectionPanel.add(this.passwordField, "wrap, grow");
        JPanel sshToggleRadioPanel = new JPanel(new MigLayout("insets 0", "[]20[]"));
        ButtonGroup sshToggleGroup;
        sshToggleGroup = new ButtonGroup();
        sshToggleGroup.add(this.sshYesRadio);
        sshToggleGroup.add(this.sshNoRadio);
        sshToggleRadioPanel.add(this.sshYesRadio, "");
        sshToggleRadioPanel.add(this.sshNoRadio, "");
        connectionPanel.add(new JLabel(Messages.getString("field.usesshtunnel")));
        connectionPanel.add(sshToggleRadioPanel, "grow, wrap, span 3");
        connectionPanel.add(this.sshServerLabel);
        connectionPanel.add(this.sshServerField, "grow");
        connectionPanel.add(this.sshPortLabel, "align right, gap related");
        connectionPanel.add(this.sshPortField, "wrap, width 50!");
        connectionPanel.add(this.sshUsernameLabel);
        connectionPanel.add(this.sshUsernameField, "wrap, grow");
        connectionPanel.add(this.sshAuthTypeLabel);
        JPanel sshAuthRadioPanel = new JPanel(new MigLayout("insets 0", "[]20[]"));
        ButtonGroup sshAuthGroup;
        sshAuthGroup = new ButtonGroup();
        sshAuthGroup.add(this.sshKeyAuthRadio);
        sshAuthGroup.add(this.sshPasswordAuthRadio);
        this.sshYesRadio.addActionListener(this.sshToggleListener);
        this.sshNoRadio.addActionListener(this.sshToggleListener);
        this.sshKeyAuthRadio.addActionListener(this.sshAuthToggleListener);
        this.sshPasswordAuthRadio.addActionListener(this.sshAuthToggleListener);
        sshAuthRadioPanel.add(this.sshKeyAuthRadio, "");
        sshAuthRadioPanel.add(this.sshPasswordAuthRadio, "");
        connectionPanel.add(sshAuthRadioPanel, "grow, wrap, span 3");
        connectionPanel.add(this.sshSecretLabel);
        connectionPanel.add(this.sshSecretField, "grow");
        connectionPanel.add(this.chooseSshKeyButton, "grow, wrap, span 2");
        connectionPanel.add(this.sshKeyPassphraseLabel);
        connectionPanel.add(this.sshKeyPassphraseField, "wrap, grow");
        this.chooseSshKeyButton.addActionListener(this.chooseSshKeyListener);
        this.sshNoRadio.doClick();
        this.sshPasswordAuthRadio.doClick();
        this.bookmarkNameField.addVetoableChangeListener(this.nameVetoListener);
        this.portField.addVetoableChangeListener(this.portValidator);
        this.sshPortField.addVetoableChangeListener(this.portValidator);
        JPanel sslRadioPanel = new JPanel(new MigLayout("insets 0", "[]20[]"));
        ButtonGroup sslGroup;
        sslGroup = new ButtonGroup();
        sslGroup.add(this.sslYesRadio);
        sslGroup.add(this.sslNoRadio);
        sslGroup.add(this.sslNoVerifyRadio);
        sslRadioPanel.add(this.sslYesRadio, "");
        sslRadioPanel.add(this.sslNoRadio, "");
        sslRadioPanel.add(this.sslNoVerifyRadio, "");
        connectionPanel.add(new JLabel(Messages.getString("field.usessl")));
        connectionPanel.add(sslRadioPanel, "grow, wrap, span 3");
        this.sslYesRadio.addActionListener(this.sslToggleListener);
        this.sslNoRadio.addActionListener(this.sslToggleListener);
        this.sslNoVerifyRadio.addActionListener(this.sslToggleListener);
        connectionPanel.add(this.sslKeyLabel);
        connectionPanel.add(this.sslKeyFileField, "grow");
        connectionPanel.add(this.chooseSslKeyButton, "grow, wrap, span 2");
        this.chooseSslKeyButton.addActionListener(this.chooseSslKeyListener);
        connectionPanel.add(this.sslCertLabel);
        connectionPanel.add(this.sslCertFileField, "grow");
        connectionPanel.add(this.chooseSslCertButton, "grow, wrap, span 2");
        this.chooseSslCertButton.addActionListener(this.chooseSslCertListener);
        connectionPanel.add(this.sslCaCertLabel);
        connectionPanel.add(this.sslCaCertFileField, "grow");
        connectionPanel.add(this.chooseSslCaCertButton, "grow, wrap, span 2");
        this.chooseSslCaCertButton.addActionListener(this.chooseSslCaCertListener);
        this.sslNoRadio.doClick();
        this.progressBar = new JProgressBar();
        this.progressBar.setStringPainted(false);
        this.progressBar.setValue(100);
        this.progressBar.setMaximum(100);
        JPanel progressPanel;
        progressPanel = new JPanel(new BorderLayout());
        progressPanel.add(this.progressBar, "Center");
        connectionPanel.add(progressPanel, "span 4, align center, wrap, width 80%");
        JPanel dialogButtonsPanel;
        dialogButtonsPanel = new JPanel(new MigLayout("insets 0"));
        dialogButtonsPanel.add(this.cancelButton, "sg a, width 100::");
        dialogButtonsPanel.add(this.testButton, "sg a, gap unrelated");
        dialogButtonsPanel.add(this.recordButton, "sg a, gap unrelated");
        dialogButtonsPanel.add(this.okButton, "sg a, gap unrelated");
        this.okButton.addActionListener(this.okListener);
        this.cancelButton.addActionListener(this.cancelListener);
        this.recordButton.addActionListener(this.recordListener);
        this.testButton.addActionListener(this.testListener);
        Container contentPane;
        contentPane = this.getContentPane();
        contentPane.setLayout(new MigLayout("", "[]10[]", ""));
        contentPane.add(new HeaderTextArea(Messages.getString("dlg.ConnectionSettingsDialog.info")), "growx, span 2, align left, wrap");
        contentPane.add(bookmarksPanel, "growy");
        contentPane.add(connectionPanel, "wrap");
        contentPane.add(dialogButtonsPanel, "span 2, align right, wrap, gapy 10");
        this.getRootPane().setDefaultButton(this.recordButton);
        this.pack();
        this.pack();
        this.setResizable(false);
        this.addWindowListener(new WindowCloseAdapter(this));
        SubscriberRegistrar.register(this);
    }

    @EventSubscriber
    public final void open(ConnectionRequest request) {
        this.bookmarks = new ArrayList((Collection) SwingTasks.supplyWithTimer(() -> {
            this.selectedBookmarkName = ProjectProperties.getConnectionName();
            if (this.selectedBookmarkName.isEmpty()) {
                this.selectedBookmarkName = AppSettings.getSelectedConnectionInfoName();
            }
            return ConnectionBookmark.findAll();
        }));
        if (this.bookmarks.isEmpty()) {
            this.bookmarks.add(ConnectionBookmark.createDefault());
        }
        ConnectionBookmark bookmark;
        if ((bookmark = this.findBookmark(this.selectedBookmarkName)) == null) {
            this.log.warn("Couldn't find selected connection bookmark with name: " + this.selectedBookmarkName);
            bookmark = ConnectionBookmark.createDefault();
            bookmark.name = this.selectedBookmarkName;
        }
        this.currentBookmark = bookmark;
        this.populateFields();
        DefaultListModel model = new DefaultListModel();
        for (ConnectionBookmark bookmark1 : (ArrayList<ConnectionBookmark>) this.bookmarks) {
            model.addElement(bookmark1);
        }
        this.bookmarkListModel = model;
        this.bookmarkList.setModel(model);
        this.bookmarkList.setSelectedValue(bookmark, true);
        this.setVisible(true);
    }

    private void loadBookmarks() {
        this.bookmarks = new ArrayList((Collection) SwingTasks.supplyWithTimer(() -> {
            this.selectedBookmarkName = ProjectProperties.getConnectionName();
            if (this.selectedBookmarkName.isEmpty()) {
                this.selectedBookmarkName = AppSettings.getSelectedConnectionInfoName();
            }
            return ConnectionBookmark.findAll();
        }));
        if (this.bookmarks.isEmpty()) {
            this.bookmarks.add(ConnectionBookmark.createDefault());
        }
        ConnectionBookmark bookmark;
        if ((bookmark = this.findBookmark(this.selectedBookmarkName)) == null) {
            this.log.warn("Couldn't find selected connection bookmark with name: " + this.selectedBookmarkName);
            bookmark = ConnectionBookmark.createDefault();
            bookmark.name = this.selectedBookmarkName;
        }
        this.currentBookmark = bookmark;
        this.populateFields();
        DefaultListModel model = new DefaultListModel();
        for (ConnectionBookmark bookmark1 : (ArrayList<ConnectionBookmark>) this.bookmarks) {
            model.addElement(bookmark1);
        }
        this.bookmarkListModel = model;
        this.bookmarkList.setModel(model);
        this.bookmarkList.setSelectedValue(bookmark, true);
    }

    final ConnectionBookmark findBookmark(String name) {
        for (ConnectionBookmark b : (ArrayList<ConnectionBookmark>) this.bookmarks) {
            if (!b.name.equals(name)) continue;
            return b;
        }
        return null;
    }

    final void populateFields() {
        ConnectionBookmark bookmark = this.currentBookmark;
        this.bookmarkNameField.setText(bookmark.name);
        this.serverField.setText(bookmark.host);
        this.portField.setText(String.valueOf(bookmark.port));
        this.usernameField.setText(bookmark.username);
        this.passwordField.setText(this.decrypt(bookmark.passwordEncrypted));
        switch (bookmark.useSsl) {
            case 2: {
                this.sslNoVerifyRadio.doClick();
                break;
            }
            case 1: {
                this.sslYesRadio.doClick();
                break;
            }
            default: {
                this.sslNoRadio.doClick();
            }
        }
        this.sslKeyFileField.setText(bookmark.sslKeyFile);
        this.sslCertFileField.setText(bookmark.sslCertFile);
        this.sslCaCertFileField.setText(bookmark.sslCACertFile);
        if (bookmark.useSsh) {
            this.sshYesRadio.doClick();
        } else {
            this.sshNoRadio.doClick();
        }
        if (AuthType.KEY.equals(bookmark.getSshAuthType())) {
            this.sshKeyAuthRadio.doClick();
            this.sshSecretField.setText(bookmark.sshPrivateKeyFile);
        } else {
            this.sshPasswordAuthRadio.doClick();
            this.sshSecretField.setText(this.decrypt(bookmark.sshPasswordEncrypted));
        }
        this.sshServerField.setText(bookmark.sshHost);
        this.sshPortField.setText(String.valueOf(bookmark.sshPort));
        this.sshUsernameField.setText(bookmark.sshUsername);
        this.sshKeyPassphraseField.setText(this.decrypt(bookmark.sshKeyPassphraseEncrypted));
    }

    private String decrypt(String value) {
        if (value == null) {
            return "";
        }
        return this.cipher.decryptHexToString(value);
    }

    private String encryptChars(char[] chars) {
        return this.encrypt(new String(chars));
    }

    // Empty values are stored as null rather than encrypted
    private String encrypt(String value) {
        if (value.isEmpty()) {
            return null;
        }
        return this.cipher.encryptToHex(value);
    }

    private void saveBookmarks() {
        this.storeFields();
        SwingTasks.supplyWithTimer(() -> {
            ConnectionBookmark.deleteAll();
            for (ConnectionBookmark bookmark : (ArrayList<ConnectionBookmark>) this.bookmarks) {
                bookmark.save();
            }
            ProjectProperties.setConnectionName(this.currentBookmark.name);
            AppSettings.setSelectedConnectionInfoName(this.currentBookmark.name);
            return null;
        });
    }

    final void storeFields() {
        this.currentBookmark.name = this.bookmarkNameField.getText().trim();
        this.currentBookmark.host = this.serverField.getText();
        this.currentBookmark.port = Integer.parseInt(this.portField.getText());
        this.currentBookmark.username = this.usernameField.getText();
        this.currentBookmark.passwordEncrypted = this.encryptChars(this.passwordField.getPassword());
        // useSsl: 0 = off, 1 = on, 2 = on without verification
        if (this.sslYesRadio.isSelected()) {
            this.currentBookmark.useSsl = 1;
        } else if (this.sslNoVerifyRadio.isSelected()) {
            this.currentBookmark.useSsl = 2;
        } else {
            this.currentBookmark.useSsl = 0;
        }
        this.currentBookmark.sslKeyFile = this.sslKeyFileField.getText();
        this.currentBookmark.sslCertFile = this.sslCertFileField.getText();
        this.currentBookmark.sslCACertFile = this.sslCaCertFileField.getText();
        this.currentBookmark.useSsh = this.sshYesRadio.isSelected();
        this.currentBookmark.sshHost = this.sshServerField.getText();
        this.currentBookmark.sshPort = Integer.parseInt(this.sshPortField.getText());
        this.currentBookmark.sshUsername = this.sshUsernameField.getText();
        if (this.sshKeyAuthRadio.isSelected()) {
            this.currentBookmark.setSshAuthType(AuthType.KEY);
            this.currentBookmark.sshPasswordEncrypted = this.encrypt("");
            this.currentBookmark.sshPrivateKeyFile = new String(this.sshSecretField.getPassword());
        } else {
            this.currentBookmark.setSshAuthType(AuthType.PASSWORD);
            this.currentBookmark.sshPasswordEncrypted = this.encryptChars(this.sshSecretField.getPassword());
            this.currentBookmark.sshPrivateKeyFile = "";
        }
        this.currentBookmark.sshKeyPassphraseEncrypted = this.encryptChars(this.sshKeyPassphraseField.getPassword());
    }

    private boolean applyAndClose() {
        if (this.validateFields()) {
            return false;
        }
        this.storeFields();
        SwingTasks.supplyWithTimer(() -> {
            ConnectionBookmark.deleteAll();
            for (ConnectionBookmark bookmark : (ArrayList<ConnectionBookmark>) this.bookmarks) {
                bookmark.save();
            }
            ProjectProperties.setConnectionName(this.currentBookmark.name);
            AppSettings.setSelectedConnectionInfoName(this.currentBookmark.name);
            return null;
        });
        this.dispose();
        if (this.isNameChanged() && ConnectionSettingsDialog.hasDataRange() && JOptionPane.showConfirmDialog(this, CommandId.wrapWords(Messages.getString("dlg.connchanged.text"), 65), Messages.getString("dlg.connchanged.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            ProjectManager.closeProject();
        }
        return true;
    }

    private boolean isNameChanged() {
        if (!this.selectedBookmarkName.equals(this.currentBookmark.name)) {
            return true;
        }
        return false;
    }

    private static boolean hasDataRange() {
        if (!RangeModel.INSTANCE.getDataRange().isEmpty()) {
            return true;
        }
        return false;
    }

    static void showHostKeyPrompt(HostKeyVerificationException exception) {
        switch (exception.reason) {
            case NEW: {
                ConnectionSettingsDialog.showNewHostKeyPrompt(exception);
                break;
            }
            case CHANGED: {
                ConnectionSettingsDialog.showChangedHostKeyPrompt(exception);
                break;
            }
            default: {
                throw new RuntimeException("Unexpected", exception);
            }
        }
        return;
    }

    private static void showChangedHostKeyPrompt(HostKeyVerificationException exception) {
        int response;
        String[] options = new String[]{Messages.getString("general.yes"), Messages.getString("dlg.knownhostschanged.temporarily"), Messages.getString("general.cancel")};
        String fingerprint = HexConverter.md5Colons(exception.hostKey.key);
        switch (response = JOptionPane.showOptionDialog(ThreadTimeline.frame, CommandId.wrapWords(Messages.format("dlg.knownhostschanged.text", exception.hostKey.hostnames[0], fingerprint), 95), Messages.getString("dlg.knownhostschanged.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, 2)) {
            case JOptionPane.CLOSED_OPTION:
            case 2: {
                return;
            }
            case 0: {
                try {
                    KnownHostsVerifier.saveKnownHost(new File(ConnectionFactory.getKnownHostsPath()), exception.hostKey);
                    JOptionPane.showMessageDialog(ThreadTimeline.frame, CommandId.wrapWords(Messages.getString("dlg.knownhostsreplaced.text"), 95), Messages.getString("dlg.knownhostsreplaced.title"), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                catch (IOException e) {
                    throw new RuntimeException("Unexpected error saving ssh host info - " + e.getMessage());
                }
            }
            case 1: {
                KnownHostsVerifier.addKnownHost(exception.hostKey);
                JOptionPane.showMessageDialog(ThreadTimeline.frame, CommandId.wrapWords(Messages.getString("dlg.knownhostsaddedtemp.text"), 95), Messages.getString("dlg.knownhostsaddedtemp.title"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            default: {
                throw new RuntimeException("Unexpected response " + response);
            }
        }
    }

    private static void showNewHostKeyPrompt(HostKeyVerificationException exception) {
        int response;
        String[] options = new String[]{Messages.getString("general.yes"), Messages.getString("dlg.knownhostsnew.addtemporarily"), Messages.getString("general.cancel")};
        String fingerprint = HexConverter.md5Colons(exception.hostKey.key);
        switch (response = JOptionPane.showOptionDialog(ThreadTimeline.frame, CommandId.wrapWords(Messages.format("dlg.knownhostsnew.text", exception.hostKey.hostnames[0], fingerprint), 95), Messages.getString("dlg.knownhostsnew.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, 2)) {
            case JOptionPane.CLOSED_OPTION:
            case 2: {
                return;
            }
            case 0: {
                try {
                    KnownHostsVerifier.saveKnownHost(new File(ConnectionFactory.getKnownHostsPath()), exception.hostKey);
                    JOptionPane.showMessageDialog(ThreadTimeline.frame, CommandId.wrapWords(Messages.getString("dlg.knownhostsadded.text"), 95), Messages.getString("dlg.knownhostsadded.title"), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                catch (IOException e) {
                    throw new RuntimeException("Unexpected error saving ssh host info - " + e.getMessage());
                }
            }
            case 1: {
                KnownHostsVerifier.addKnownHost(exception.hostKey);
                JOptionPane.showMessageDialog(ThreadTimeline.frame, CommandId.wrapWords(Messages.getString("dlg.knownhostsaddedtemp.text"), 95), Messages.getString("dlg.knownhostsaddedtemp.title"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            default: {
                throw new RuntimeException("Unexpected response " + response);
            }
        }
    }

    final boolean validateFields() {
        if (this.serverField.getText().isEmpty()) {
            this.showError(Messages.getString("field.server.empty"));
            this.serverField.grabFocus();
            return true;
        }
        try {
            PortValidator.validatePort(this.portField.getText());
        }
        catch (PropertyVetoException e) {
            this.showError(e.getMessage());
            this.portField.grabFocus();
            return true;
        }
        if (this.sslYesRadio.isSelected() && this.sslCaCertFileField.getText().length() > 0 && !new File(this.sslCaCertFileField.getText()).canRead()) {
            this.showError(Messages.getString("field.sslcert.notfound"));
            this.sslCaCertFileField.grabFocus();
            return true;
        }
        if (this.sslYesRadio.isSelected() || this.sslNoVerifyRadio.isSelected()) {
            if (this.sslCertFileField.getText().length() > 0 && !new File(this.sslCertFileField.getText()).canRead()) {
                this.showError(Messages.getString("field.sslcert.notfound"));
                this.sslCertFileField.grabFocus();
                return true;
            }
            if (this.sslKeyFileField.getText().length() > 0 && !new File(this.sslKeyFileField.getText()).canRead()) {
                this.showError(Messages.getString("field.sslprivatekey.notfound"));
                this.sslKeyFileField.grabFocus();
                return true;
            }
        }
        if (this.sshYesRadio.isSelected()) {
            if (this.sshServerField.getText().isEmpty()) {
                this.showError(Messages.getString("field.sshserver.empty"));
                this.sshServerField.grabFocus();
                return true;
            }
            try {
                PortValidator.validatePort(this.sshPortField.getText());
            }
            catch (PropertyVetoException e) {
                this.showError(e.getMessage());
                this.sshPortField.grabFocus();
                return true;
            }
            if (this.sshUsernameField.getText().isEmpty()) {
                this.showError(Messages.getString("field.sshusername.empty"));
                this.sshUsernameField.grabFocus();
                return true;
            }
            if (this.sshKeyAuthRadio.isSelected()) {
                if (this.sshSecretField.getPassword().length == 0) {
                    this.showError(Messages.getString("field.sshprivatekey.empty"));
                    this.sshSecretField.grabFocus();
                    return true;
                }
                if (!new File(new String(this.sshSecretField.getPassword())).canRead()) {
                    this.showError(Messages.getString("field.sshprivatekey.notfound"));
                    this.sshSecretField.grabFocus();
                    return true;
                }
            } else if (this.sshSecretField.getPassword().length == 0) {
                this.showError(Messages.getString("field.sshpassword.empty"));
                this.sshSecretField.grabFocus();
                return true;
            }
        }
        return false;
    }

    final void showError(String message) {
        JOptionPane.showMessageDialog(this, message, Messages.getString("general.error"), JOptionPane.WARNING_MESSAGE);
    }

    final String uniqueBookmarkName(String name) {
        String bookmarkName = name.trim();
        if (this.findBookmark(bookmarkName) == null) {
            return bookmarkName;
        }
        int i = 1;
        while (true) {
            String uniqueName;
            if (this.findBookmark(uniqueName = bookmarkName + " #" + i) == null) {
                return uniqueName;
            }
            ++i;
        }
    }

    @Override
    public final String getSettingsPrefix() {
        return "ui.ConnectionSettingsDialog";
    }
}

/*
 * Application-modal dialog that can reopen at its last size and position. Its settings are stored
 * under keys prefixed by the subclass's getSettingsPrefix. When restorePosition is set,
 * setVisible(true) reads the bounds back from those settings, and BoundsSavingListener writes them
 * again when the window closes.
 */
package unnamed;

import java.awt.Dialog;

import net.miginfocom.swing.MigLayout;

public abstract class PersistentDialog extends EscapeDialog {

    private void enableRestorePosition() {
        restorePosition = true;
    }

    private boolean isRestorePosition() {
        return restorePosition;
    }

    public final void putSetting(String key, String value) {
        AppSettings.storeValue(prefixKey(key), value);
    }

    protected final String getSetting(String key, String def) {
        return AppSettings.getValueOrDefault(prefixKey(key), def);
    }

    /**
     * For a prefix of "export", the key size_and_position is stored as "export.size_and_position".
     */
    private String prefixKey(String key) { return getSettingsPrefix() + "." + key; }

    protected abstract String getSettingsPrefix();

    public PersistentDialog(String title) {
        this(title, (byte)0);
    }

    private PersistentDialog(String title, byte dummy) {
        super(title);
        setLayout(new MigLayout("insets 5", "center"));
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // DO_NOTHING_ON_CLOSE, so the window close button does not hide or dispose the dialog by
        // itself.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setIconImages(Theme.loadAppIcons());
        addWindowListener(new BoundsSavingListener(this));
    }

    @Override
    public void setVisible(boolean flag) {
        if (flag) {
            if (restorePosition) {
                String bounds;
                // With no saved bounds, the dialog is centred on its parent, as it is when
                // restoring is off.
                if ((bounds = getSetting(sizeAndPositionKey, null)) == null) {
                    setLocationRelativeTo(getParent());
                } else {
                    // The stored value is "x,y,width,height", as written by saveBounds; for
                    // example "100,50,400,300" places it at 100,50 with a size of 400 by 300.
                    String parts[] = bounds.split(",");
                    setLocation(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                    setSize(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                }
            } else {
                setLocationRelativeTo(getParent());
            }
        }
        // Placement is done before the real show so the dialog appears in its final spot.
        super.setVisible(flag);
    }

    final void saveBounds() {
        putSetting(sizeAndPositionKey, (getX() + "," + getY() + "," + getWidth() + "," + getHeight()));
    }

    private void restoreBounds() {
        String bounds;
        if ((bounds = getSetting(sizeAndPositionKey, null)) == null) {
            setLocationRelativeTo(getParent());
            return;
        }
        String parts[] = bounds.split(",");
        setLocation(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        setSize(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }

    private static final String sizeAndPositionKey =
        "size_and_position";
    public boolean restorePosition = false;

}

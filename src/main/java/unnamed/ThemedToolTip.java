package unnamed;

import javax.swing.JToolTip;

/**
 * A tooltip which follows the application style.
 *
 */
public final class ThemedToolTip extends JToolTip {

    public ThemedToolTip() {
        //noinspection ThisEscapedInObjectConstruction
        setBackground( Theme.getLightColor() );
        // Calls updateUI so the shared wrapped UI is installed as soon as the tooltip is built.
        updateUI();
    }

    @Override
    public final void updateUI() {
        // Always installs the shared wrapped tooltip UI, so a look and feel change keeps it.
        setUI( WrappedToolTipUI.getSharedInstance() );
    }

}

package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hides the splash dialog on any mouse click on the content pane where SplashDialog installs it,
 * without disposing it.
 */
final class SplashClickListener extends MouseAdapter {
    public final void mouseClicked(MouseEvent evt) {
        splashDialog.setVisible(false);
    }

    SplashClickListener(SplashDialog splashdialog) {
        super();
        splashDialog = splashdialog;
    }

    private SplashDialog splashDialog;
}

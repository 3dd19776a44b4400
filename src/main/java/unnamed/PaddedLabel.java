/*
 * Label with a white background, the theme border and 2/5 inner padding.
 */
package unnamed;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public final class PaddedLabel extends JLabel {
    public PaddedLabel() {
        this("");
    }

    private PaddedLabel(String text) {
        super(text);
        super.setBackground(Theme.getWhiteColor());
        // The compound border draws the theme border outside and the empty padding inside it.
        setBorder(BorderFactory.createCompoundBorder(Theme.getBorder(), BorderFactory.createEmptyBorder(2, 5, 2, 5)));
    }
}

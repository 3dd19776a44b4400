/*
 * Read-only wrapped text for headings, drawn in the theme's small muted font with 4/5/2/5 padding.
 */
package unnamed;

import javax.swing.BorderFactory;

public final class HeaderTextArea extends WrappedTextArea {

    public HeaderTextArea(String text) {
        super(text);
        setFont(Theme.getSmallFont());
        setForeground(Theme.getMutedColor());
        setBorder(BorderFactory.createEmptyBorder(4, 5, 2, 5));
    }

}

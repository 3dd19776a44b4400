/*
 * Read-only, word-wrapping, transparent text area with no border, used as a multi-line label.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextArea;

public class WrappedTextArea extends JTextArea {

    public WrappedTextArea() {
        this("");
    }

    public WrappedTextArea(String text) {
        super();
        setBorder(null);
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setText(text);
        setFont(new Font("SansSerif", Font.PLAIN, 12));
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension dim = super.getMinimumSize();
        // A minimum width of 10 lets layouts shrink the area so its text re-wraps, while the
        // wrapped height stays the minimum.
        return new Dimension(10, dim.height);
    }

}

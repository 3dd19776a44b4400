/*
 * Label drawn as underlined link text on a white background. It keeps the plain text for getLabel
 * and stores a list of action listeners without duplicates.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class LinkLabel extends JLabel implements Labeled {

    public LinkLabel(String text) {
        super();
        setOpaque(true);
        setBackground(Theme.getWhiteColor());
        // super.setForeground is needed here because this class's own override ignores every call.
        super.setForeground(Theme.getLinkColor());
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setText(text);
        setMinimumSize(new Dimension(0, 0));
        // The maximum size is fixed from the text given at construction and is not updated by
        // later setText calls.
        setMaximumSize(getPreferredSize());
    }

    // The link colour is fixed in the constructor
    @Override
    public void setForeground(Color color) {
    }

    private String text = "";

    @Override
    public void setText(String str) {
        text = str;
        // The text is HTML-escaped before being wrapped in underline tags, so markup characters in
        // it appear literally.
        super.setText("<html><u>" + CommandId.escapeHtml(str) + "</u></html>");
    }

    ArrayList listeners = new ArrayList();

    public final void addActionListener(ActionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void fireActionPerformed() {
        for (Object listener : listeners) {
            ((ActionListener) listener).actionPerformed(null);
        }
    }

    @Override
    public final String getLabel() {
        return text;
    }

}

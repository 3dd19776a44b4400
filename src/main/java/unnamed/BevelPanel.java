/*
 * Status-bar style strip: a resize grip sits at the bottom of its right edge, and shaded
 * horizontal lines are painted along the top and bottom edges so the strip looks bevelled.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class BevelPanel extends JPanel {

    public BevelPanel() {
        super();
        // MigLayout insets run top, left, bottom, right, so only a 5-pixel left inset is kept.
        setLayout(new MigLayout("insets 0 5 0 0, fill"));
        JPanel jpanel = new JPanel(new BorderLayout());
        // The transparent BorderLayout wrapper pushes the grip icon to the bottom of the east
        // slot.
        jpanel.add(new JLabel(new ResizeGripIcon()), BorderLayout.SOUTH);
        jpanel.setOpaque(false);
        add(jpanel, "east");
        setBackground(SystemColor.control);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(new Color(156, 154, 140));
        g.drawLine(0, 0, getWidth(), 0);
        g.setColor(new Color(196, 194, 183));
        g.drawLine(0, 1, getWidth(), 1);
        g.setColor(new Color(218, 215, 201));
        g.drawLine(0, 2, getWidth(), 2);
        g.setColor(new Color(233, 231, 217));
        g.drawLine(0, 3, getWidth(), 3);
        // The bottom three rows are h-3, h-2 and h-1; for a height of 20 they are rows 17, 18 and
        // 19.
        int i = getHeight() - 3;
        g.setColor(new Color(233, 232, 218));
        g.drawLine(0, i, getWidth(), i);
        i++;
        g.setColor(new Color(233, 231, 216));
        g.drawLine(0, i, getWidth(), i);
        i = getHeight() - 1;
        g.setColor(new Color(221, 221, 220));
        g.drawLine(0, i, getWidth(), i);
    }

}

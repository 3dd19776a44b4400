/*
 * Paints tooltip text through a JTextArea stamped by a CellRendererPane, so newline characters in
 * a tip become separate lines. getPreferredSize builds a text area for the current tip and sizes
 * the tooltip from it; paint then draws that static text area inside a padded inset. Minimum and
 * maximum sizes both equal the preferred size.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tooltip UI that paints the tip text with a text area, so that tips can span
 * several lines.
 */
final class WrappedToolTipUI extends BasicToolTipUI {
  static private WrappedToolTipUI sharedInstance = new WrappedToolTipUI();
  private CellRendererPane rendererPane;

  /**
   * Shared by every instance and replaced on each getPreferredSize call, so paint draws the text
   * of the most recently sized tip.
   */
  private static JTextArea textArea = new JTextArea("");
  private static int padding = 4;

  public static ComponentUI getSharedInstance() {
    return sharedInstance;
  }

  /** Constructs a WrappedToolTipUI */
  public WrappedToolTipUI() {
    super();
  }

  @Override
public final void installUI(JComponent c) {
    super.installUI(c);
    this.rendererPane = new CellRendererPane();
    c.add(this.rendererPane);
  }

  @Override
public final void uninstallUI(JComponent c) {
    super.uninstallUI(c);
    c.remove(this.rendererPane);
    this.rendererPane = null;
  }

  /**
   * Draws at x = 1 + padding and y = padding, each size reduced by 2 * padding; with padding 4 a
   * 100 by 30 tip paints a 92 by 22 area starting at (5, 4).
   */
  @Override
  public final void paint(Graphics g, JComponent c) {
    Dimension size = c.getSize();
    textArea.setBackground(c.getBackground());
    rendererPane.paintComponent(g,
                                textArea,
                                c,
                                1 + padding,
                                padding,
                                size.width - padding - padding,
                                size.height - padding - padding,
                                true);
  }

  @Override
public final Dimension getPreferredSize(JComponent c) {
    String tipText = ((JToolTip) c).getTipText();
    if (tipText != null && !"".equals(tipText)) {
      textArea = new JTextArea(tipText);
      rendererPane.removeAll();
      rendererPane.add(textArea);
      Dimension d = textArea.getPreferredSize();
      // Adds 1 + 2 * padding to each side of the text's own size, 9 pixels with padding 4.
      d.height += 1 + padding + padding;
      d.width += 1 + padding + padding;
      return d;
    }
    else {
      // A null or empty tip gets a zero size.
      return new Dimension(0, 0);
    }
  }

  @Override
public final Dimension getMinimumSize(JComponent c) {
    return getPreferredSize(c);
  }

  @Override
public final Dimension getMaximumSize(JComponent c) {
    return getPreferredSize(c);
  }
}

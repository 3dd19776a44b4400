/*
 * Each table cell gets the rating's colours as one Markers icon, its label as text and its
 * description as an HTML tooltip, while the static add methods append markers and labels to a
 * dialog panel instead. colors turns the rating's flags into the colour list that both paths
 * share, and Markers paints one square per colour. The single INSTANCE is reused for every cell,
 * so each call sets icon, text and tooltip again, including back to empty for a null rating.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a QueryRating: in table cells as a coloured marker per flag plus the one-line label, and in
 * the EXPLAIN dialog as markers and warnings. The markers are drawn, no icon files are used.
 */
final class RatingRenderer extends DefaultTableCellRenderer {

  static final TableCellRenderer INSTANCE = new RatingRenderer();

  private static final Color GOOD = new Color(0x33AA33);
  private static final Color FULL_SCAN = Color.BLACK;
  private static final Color TEMPORARY = new Color(0xCC0000);
  private static final Color FILESORT = new Color(0xEE8800);
  private static final Color FULL_INDEX_SCAN = new Color(0x8800AA);

  private RatingRenderer() {
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    // Passing null keeps the superclass from turning the rating into text, but it still applies
    // the selection and focus colours and border.
    super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    // Any value that is neither null nor a QueryRating throws ClassCastException here.
    QueryRating rating = (QueryRating) value;
    setIcon(rating == null ? null : new Markers(colors(rating)));
    setText(rating == null ? "" : rating.getLabel());
    // Newlines are replaced after escapeHtml runs, so the inserted br tags are not themselves
    // escaped.
    setToolTipText(rating == null ? null : "<html>" + CommandId.escapeHtml(rating.describe()).replace("\n", "<br>") + "</html>");
    return this;
  }

  static void addRatingDetails(JPanel panel, QueryRating rating) {
    if (rating != null) {
      addRatingIcons(panel, rating);
      panel.add(new JLabel(rating.getLabel()));
    }
    // These run even for a null rating, so the panel is laid out again after earlier additions.
    panel.revalidate();
    panel.repaint();
  }

  static void addRatingIcons(JPanel panel, QueryRating rating) {
    panel.add(new JLabel(new Markers(colors(rating))));
  }

  static void addFullScanWarning(JPanel panel) {
    panel.add(new JLabel(new Markers(FULL_SCAN)));
  }

  static void addTemporaryWarning(JPanel panel) {
    panel.add(new JLabel(new Markers(TEMPORARY)));
  }

  static void addFilesortWarning(JPanel panel) {
    panel.add(new JLabel(new Markers(FILESORT)));
  }

  static void addFullIndexScanWarning(JPanel panel) {
    panel.add(new JLabel(new Markers(FULL_INDEX_SCAN)));
  }

  private static Color[] colors(QueryRating rating) {
    // A good query shows only the green marker, whatever its other flags are.
    if (rating.isGoodQuery()) {
      return new Color[] { GOOD };
    }
    java.util.List<Color> colors = new java.util.ArrayList<>();
    if (rating.fullTableScan) colors.add(FULL_SCAN);
    if (rating.usingTemporary) colors.add(TEMPORARY);
    if (rating.usingFilesort) colors.add(FILESORT);
    if (rating.fullIndexScan) colors.add(FULL_INDEX_SCAN);
    // Grey appears only when no flag matched, the rating is available and joinSize exceeds 1, so
    // joinSize 1 gives an empty array and a zero-width icon.
    if (colors.isEmpty() && !rating.notAvailable && rating.joinSize != null
        && rating.joinSize.compareTo(BigInteger.ONE) > 0) colors.add(Color.GRAY);
    return colors.toArray(new Color[0]);
  }

  /** A row of small filled squares. */
  private static final class Markers implements Icon {
    private final Color[] colors;

    Markers(Color... colors) {
      this.colors = colors;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
      for (int i = 0; i < colors.length; i++) {
        g.setColor(colors[i]);
        // Squares are 10 pixels on a 12-pixel pitch, so the third colour (i = 2) starts at x + 24,
        // and y + 1 centres it in the 12-pixel height.
        g.fillRect(x + i * 12, y + 1, 10, 10);
      }
    }

    @Override
    public int getIconWidth() {
      // Must match the spacing used in paintIcon, for example 3 colours give 36.
      return colors.length * 12;
    }

    @Override
    public int getIconHeight() {
      return 12;
    }
  }
}

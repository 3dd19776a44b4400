/*
 * Provides one shared read-only dialog that shows a statement's full text in a wrapped monospaced
 * area with a Close button. getInstance builds the dialog on its first call and returns the same
 * object afterwards; callers then use setText and setVisible(true). The singleton reference is
 * kept after closing, so later calls reuse the same window.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public final class QueryTextDialog extends PersistentDialog {

  private final Logger logger = Logger.getLogger(getClass());

  private JTextArea textArea;
  private JScrollPane scrollPane;

  /**
   * Set once by getInstance and never reset.
   */
  private static QueryTextDialog instance = null;

  private QueryTextDialog() {
    super(Messages.getString("dlg.QueryTextDialog.title"));
    restorePosition = true;
  }

  public static QueryTextDialog getInstance() {

    // instance is assigned before the layout is built, and later calls return this same dialog.
    if (instance == null) {
      QueryTextDialog dialog = new QueryTextDialog();
      instance = dialog;
      dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      // One column preferring 800 px, and two rows: a growing text row preferring 500 px, then the
      // button row.
      dialog.setLayout(new MigLayout("", "[:800:, grow]", "[:500:, grow][]"));

      dialog.textArea = new JTextArea();
      dialog.textArea.setEditable(false);
      dialog.textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
      dialog.textArea.setLineWrap(true);
      dialog.textArea.setWrapStyleWord(true);

      dialog.scrollPane = new JScrollPane(dialog.textArea);
      dialog.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

      dialog.add(dialog.scrollPane, "wrap, grow, height 500, width 800");
      JButton button = new JButton(Messages.getString("general.close"));
      dialog.getRootPane().setDefaultButton(button);
      dialog.add(button, "align center, gaptop 10, wrap, width 80::");

      // Close hides and disposes the window, but instance still points to it, so the next
      // getInstance reuses it.
      button.addActionListener((actionevent) -> {
        dialog.setVisible(false);
        dialog.dispose();
      });

      // pack sizes the window to the 800 by 500 preferred area; the 400 by 250 minimum set
      // afterwards lets users shrink it below that.
      dialog.pack();
      dialog.setText("");
      Dimension dimension = new Dimension(400, 250);
      dialog.setMinimumSize(dimension);
    }
    return instance;
  }

  /**
   * Builds the same components as getInstance, but on this instance.
   */
  private void buildLayout() {
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    setLayout(new MigLayout("", "[:800:, grow]", "[:500:, grow][]"));

    textArea = new JTextArea();
    textArea.setEditable(false);
    textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);

    scrollPane = new JScrollPane(textArea);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    add(scrollPane, "wrap, grow, height 500, width 800");
    JButton button = new JButton(Messages.getString("general.close"));
    getRootPane().setDefaultButton(button);
    add(button, "align center, gaptop 10, wrap, width 80::");

    button.addActionListener((actionevent) -> {
      setVisible(false);
      dispose();
    });

    pack();
    setText("");
    Dimension dimension = new Dimension(400, 250);
    setMinimumSize(dimension);
  }

  /**
   * Replaces the text and collapses the selection to offset 0, so nothing stays highlighted from
   * earlier text.
   */
  public final void setText(final String text) {
    textArea.setText(text);
    textArea.setSelectionStart(0);
    textArea.setSelectionEnd(0);
    scrollPane.revalidate();
  }

  @Override
  public final String getSettingsPrefix() {
    return "ui.QueryTextDialog";
  }
}

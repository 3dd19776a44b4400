/*
 * Renders date cells for the live transactions table as medium date and time in the message
 * locale; a null value shows as blank.
 */
package unnamed;

import java.text.DateFormat;

import javax.swing.table.DefaultTableCellRenderer;

final class TransactionDateRenderer extends DefaultTableCellRenderer {
  TransactionDateRenderer(LiveTransactionsPanel owner) {
    this.owner = owner;
  }

  /**
   * One formatter per renderer, built once with the locale current at construction.
   */
  private DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Messages.getLocale());
  private LiveTransactionsPanel owner;

  @Override
  final protected void setValue (final Object value) {
    if (value == null) {
      setText("");
    }
    else {
      final String formatted = formatter.format(value);
      setText(formatted);
    }
  }
}

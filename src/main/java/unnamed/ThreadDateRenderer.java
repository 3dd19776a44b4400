/*
 * Renders date cells for the live threads table as medium date and time in the message locale, and
 * as blank for null.
 */
package unnamed;

import java.text.DateFormat;

import javax.swing.table.DefaultTableCellRenderer;

final class ThreadDateRenderer extends DefaultTableCellRenderer {

  private DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Messages.getLocale());
  private LiveThreadsPanel owner;

  ThreadDateRenderer (final LiveThreadsPanel owner) {
    this.owner = owner;
  }

  @Override
  final protected void setValue(final Object value) {
    if (value == null) {
      setText("");
    }
    else {
      // DateFormat.format throws for values other than a Date or a Number.
      final String formatted = formatter.format(value);
      setText(formatted);
    }
  }
}

/*
 * A table cell renderer that shows a byte count as megabytes, using the locale from Messages and
 * right alignment.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a byte count as megabytes with two decimals, right aligned.
 */
final class SizeCellRenderer extends DefaultTableCellRenderer
{
  private NumberFormat numberFormat;

  SizeCellRenderer()
  {
    numberFormat = NumberFormat.getNumberInstance(Messages.getLocale());
    // The fraction settings are applied only when the locale's formatter is a DecimalFormat;
    // otherwise its defaults stay in place.
    if( numberFormat instanceof DecimalFormat ) {
      // Only show 2 decimals
      numberFormat.setMaximumFractionDigits(2);
      numberFormat.setMinimumFractionDigits(2);
      numberFormat.setMinimumIntegerDigits(1);
    }
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  protected final void setValue(Object value)
  {
    // A null cell renders as empty text.
    if (value == null) {
      setText("");
      return;
    }
    long bytes = ((Long)value).longValue();
    // Divides by 1024 squared, so 1572864 bytes becomes 1.5, shown as "1.50 MB" in an English
    // locale.
    double mb = ((double) bytes) / (1024d * 1024d);
    setText(numberFormat.format(mb) + " MB");
  }
}

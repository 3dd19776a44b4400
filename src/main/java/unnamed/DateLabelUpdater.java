package unnamed;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;

/**
 * Updates a {@link JLabel} with a {@link Date} in a specified format.
 */
public final class DateLabelUpdater {

/**
 * Creates a new <code>DateLabelUpdater</code> instance.
 *
 * @param dateLabel the label that will be updated with the current date.
 */
public DateLabelUpdater (final JLabel dateLabel) {
   this.label = dateLabel;
}

private void setFormat (final DateFormat format) {
   this.format = format;
}

/**
 * Update the <code>JLabel</code> to display a given date value.
 * The value will be rendered according to the format of this class.
 *
 * @param d the date value to output to the <code>JLabel</code>.
 */
public final void showDate (final Date d) {
   this.label.setText (this.formatDate (d));
}

/**
 * Uses medium date and time styles in the message locale. DateFormat is not thread-safe, so
 * formatting must stay on one thread.
 */
private DateFormat format = DateFormat.getDateTimeInstance
   (DateFormat.MEDIUM, DateFormat.MEDIUM, Messages.getLocale ());

private final JLabel label;

/**
 * Returns "- - -" if the timestamp is empty, otherwise returns the
 * timestamp formatted using {@link #format}.
 */
private String formatDate (final Date d) {
   // Both null and a date of zero milliseconds since the epoch show the "- - -" placeholder.
   return (d == null || d.getTime () == 0) ? "- - -" : this.format.format (d);
}

}

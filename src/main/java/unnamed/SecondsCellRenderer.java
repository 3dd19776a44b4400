package unnamed;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for time information; shows milliseconds as seconds.
 *
 */
public final class SecondsCellRenderer extends DefaultTableCellRenderer {

    /**
     * A basic formatter to make values human readable.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance( Messages.getLocale() );

    /**
     * Millis per second.
     */
    private static BigDecimal millisPerSecond = new BigDecimal( 1000 );

    /**
     * Creates the renderer.
     */
    public SecondsCellRenderer() {
        // Exactly three fraction digits and at least one integer digit, so in an English locale
        // 1500 ms shows as 1.500 and 5 ms as 0.005.
        if ( numberFormat instanceof DecimalFormat ) {
            ( (DecimalFormat) numberFormat ).setMaximumFractionDigits( 3 );
            ( (DecimalFormat) numberFormat ).setMinimumFractionDigits( 3 );
            ( (DecimalFormat) numberFormat ).setMinimumIntegerDigits( 1 );
        }
        setHorizontalAlignment( SwingConstants.RIGHT );
    }

    /**
     * Sets the value to alter what is displayed.
     */
    @Override
    protected final void setValue( Object value ) {
        if ( value == null ) {
            setText( "" );
            return;
        }
        // Values must be Long; any other type throws ClassCastException. Dividing by 1000 always
        // terminates, so BigDecimal.divide does not throw for lack of a rounding mode.
        final long longValue = ( (Long) value ).longValue();
        final BigDecimal totalSeconds = new BigDecimal( longValue );
        final BigDecimal timeInSec = totalSeconds.divide( millisPerSecond );
        setText( numberFormat.format( timeInSec ) + " " + Messages.getString( "general.secondsabbrev" ) );
    }
}

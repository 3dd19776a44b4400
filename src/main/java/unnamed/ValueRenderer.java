/*
 * Formats numbers in templates with an optional String.format pattern, under the renderer name
 * "value", for Number values.
 */
package unnamed;

import com.floreysoft.jmte.NamedRenderer;
import com.floreysoft.jmte.RenderFormatInfo;

import java.util.Locale;
import java.util.Map;

/**
 * Renders numbers in report templates; the parameter is a String.format pattern such as "%.2f".
 */
public final class ValueRenderer implements NamedRenderer {

    public final String render(Object o, String format, Locale locale, Map<String, Object> model) {
        if (format == null || format.isEmpty()) {
            return String.valueOf(o);
        }
        // Locale.US fixes the decimal point whatever locale is passed, so "%.2f" on 3.14159 gives
        // "3.14".
        return String.format(Locale.US, format, o);
    }

    public final String getName() {
        return "value";
    }

    public final RenderFormatInfo getFormatInfo() {
        return null;
    }

    public final Class[] getSupportedClasses() {
        return new Class[] { Number.class };
    }
}

package unnamed;

import com.floreysoft.jmte.NamedRenderer;
import com.floreysoft.jmte.RenderFormatInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class DateRenderer implements NamedRenderer {

    /**
     * pattern is a SimpleDateFormat pattern such as "yyyy-MM-dd". A new formatter per call avoids
     * sharing SimpleDateFormat, which is not thread-safe.
     */
    public final String render(Object o, String pattern, Locale locale, Map<String, Object> model) {
        Date date = (Date) o;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public final String getName() {
        return "date";
    }

    public final RenderFormatInfo getFormatInfo() {
        // No format info is offered.
        return null;
    }

    public final Class[] getSupportedClasses() {
        return new Class[] { Date.class, java.sql.Date.class };
    }

}

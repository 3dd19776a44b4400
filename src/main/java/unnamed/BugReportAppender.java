/*
 * A Log4j appender that turns ERROR-level events into bug reports. append filters the events,
 * builds a short description and a body from the layout plus any stack trace lines, and hands both
 * to its own BugReporter, which applies the per-session limit and sends the report on another
 * thread.
 */
package unnamed;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/*
 * Catches all Log4j errors and reports them. Has internal safeguards to make
 * sure no more than N bug reports are submitted from the session.
 */
public final class BugReportAppender extends AppenderSkeleton {
    private static String loggerName = "br";
    private final Logger logger;
    private BugReporter reporter;
    public static BugReportAppender instance;

    public BugReportAppender() {
        this.logger = Logger.getLogger(loggerName);
        this.reporter = new BugReporter();
    }

    protected final void append(LoggingEvent loggingEvent) {
        // Events from the logger named loggerName are dropped, so logging under that name does not
        // feed back into reporting.
        if (loggingEvent.getLoggerName().equals(loggerName)) {
            return;
        }
        // Only exactly ERROR passes; FATAL and all lower levels are ignored.
        if (!Level.ERROR.equals(loggingEvent.getLevel())) {
            return;
        }
        String description = "";
        // The description prefers the event message, then the throwable's message, which may
        // itself be null; with neither it stays empty.
        if (loggingEvent.getMessage() != null) {
            description = String.valueOf(loggingEvent.getMessage());
        } else {
            if (loggingEvent.getThrowableInformation() != null) {
                description = loggingEvent.getThrowableInformation().getThrowable().getMessage();
            }
        }
        StringBuilder body = new StringBuilder(this.layout.format(loggingEvent));
        // Stack trace lines are appended only when the layout leaves throwables out of its own
        // output, so they are not written twice.
        if (loggingEvent.getThrowableInformation() != null && this.layout.ignoresThrowable()) {
            body.append("\n");
            String[] throwStrArr = null;
            if (this.layout.ignoresThrowable() && (throwStrArr = loggingEvent.getThrowableStrRep()) != null) {
                for (String t : throwStrArr) {
                    body.append(t).append("\n");
                }
            }
        }
        this.reporter.report(description, body.toString());
    }

    private String formatWithThrowable(LoggingEvent event) {
        StringBuilder body = new StringBuilder(this.layout.format(event));
        if (event.getThrowableInformation() != null && this.layout.ignoresThrowable()) {
            body.append("\n");
            String[] throwStrArr = null;
            if (this.layout.ignoresThrowable() && (throwStrArr = event.getThrowableStrRep()) != null) {
                for (String t : throwStrArr) {
                    body.append(t).append("\n");
                }
            }
        }
        return body.toString();
    }

    public final void close() {
    }

    public final boolean requiresLayout() {
        return true;
    }
}

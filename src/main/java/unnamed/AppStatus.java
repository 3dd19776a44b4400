/*
 * Holds static title-bar state: a message stack, status text, label, progress, active flag, file
 * and scheduled flag. getTitle combines the top pushed message, or the status when the stack is
 * empty, with a scheduled suffix. Every change is published through SubscriberRegistrar as a
 * DocumentChangedEvent, and pushMessage, popMessage and getTitle synchronize on the class.
 */
package unnamed;

import java.io.File;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Process-wide status behind the title bar; each setter publishes a DocumentChangedEvent only when
 * its value actually changes, so repeating the same value costs nothing.
 */
public final class AppStatus {
    private static final Logger LOG = Logger.getLogger(AppStatus.class);
    /**
     * Raw Stack of String messages. A pushed message overrides the status in the title until it is
     * popped, and with nested pushes the most recent one shows.
     */
    private static final Stack messages = new Stack();
    private static String status = "";
    private static String label = "";
    private static int progress = 0;
    private static boolean active;
    private static File file;
    private static boolean scheduled = false;

    private AppStatus() {
    }

    private static boolean isScheduled() {
        return scheduled;
    }

    public static void setScheduled(boolean scheduled) {
        if (AppStatus.scheduled != scheduled) {
            AppStatus.scheduled = scheduled;
            fireUpdate();
        }
    }

    public static void setLabel(String label) {
        if (!AppStatus.label.equals(label)) {
            AppStatus.label = label;
            fireUpdate();
        }
    }

    public static String getLabel() {
        return label;
    }

    public static File getFile() {
        return file;
    }

    public static void setFile(File file) {
        File currentFile = AppStatus.file;
        // Both null transitions are covered. Clearing a set file fires an event, and setting a
        // file that differs from the current one fires too, even when the current one is null.
        // Null to null changes nothing.
        if ((file == null && currentFile != null) || (file != null && !file.equals(currentFile))) {
            AppStatus.file = file;
            fireUpdate();
        }
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        if (active != AppStatus.active) {
            AppStatus.active = active;
            fireUpdate();
        }
    }

    public static synchronized void pushMessage(String message) {
        messages.push(message);
        fireUpdate();
    }

    /**
     * An extra pop only logs a warning and fires no event, so the stack and listeners are left
     * untouched.
     */
    public static synchronized void popMessage() {
        if (messages.empty()) {
            LOG.warn("Trying to pop message when stack is empty.");
            return;
        }
        messages.pop();
        fireUpdate();
    }

    private static void fireUpdate() {
        SubscriberRegistrar.publish(new DocumentChangedEvent());
    }

    /**
     * Example: with messages ["Loading"] and scheduled true, the title is the comp.status.title
     * text, a space, "Loading" and then " (SCHEDULED)". With an empty stack, the status text
     * appears instead.
     */
    public static synchronized String getTitle() {
        return Messages.getString("comp.status.title")
                + " "
                + (!messages.empty() ? (String) messages.peek() : status)
                + (scheduled ? " (SCHEDULED)" : "");
    }

    private static String getScheduledSuffix() {
        if (scheduled) {
            return " (SCHEDULED)";
        }
        return "";
    }

    public static void setStatus(String status) {
        // Only real changes are logged at info level, so repeating the same status adds no log
        // lines.
        if (!status.equals(AppStatus.status)) {
            AppStatus.status = status;
            LOG.info(AppStatus.status);
            fireUpdate();
        }
    }

    public static int getProgress() {
        return progress;
    }

    public static void setProgress(int progress) {
        if (progress != AppStatus.progress) {
            AppStatus.progress = progress;
            fireUpdate();
        }
    }
}

package unnamed;

import java.util.LinkedHashSet;

public abstract class LogBase {
    public abstract LinkedHashSet getItems();

    protected static void logError(Throwable error) {
        // A null error is printed as "null", and no stack trace is printed.
        String msg = String.valueOf(error);
        log(msg);
    }

    /**
     * Prints the message only when extra debugging is enabled.
     */
    protected static void log(String message) {
        if (!AppConfig.isExtraDebugEnabled())
            return;
        System.out.println(message);
    }



}

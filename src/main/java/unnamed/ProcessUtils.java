package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class ProcessUtils {

    private static final Logger log = Logger.getLogger(ProcessUtils.class);

    /**
     * Logs only when AppConfig's extra debug flag is on, so the failures below are silent
     * otherwise.
     */
    private static void logDebug(String message) {
        if (AppConfig.isExtraDebugEnabled()) {
            log.debug(message);
        }
    }

    /**
     * Run a full command, as string array and full path
     * 
     * @param cmd:
     *            Array containing all arguments, cmd0, cmd1, ...
     * @return ArrayList<String> containing each line of the standard output, empty on failure
     */
    public static ArrayList runProcess(String... cmd) {
        // cmd goes straight to exec with no shell, so cmd[0] must be the program and each argument
        // its own element.
        Process p = null;
        BufferedReader outputStream = null;
        BufferedReader errorStream = null;
        try {
            logDebug("Ex " + Arrays.asList(cmd));
            p = Runtime.getRuntime().exec(cmd);

            outputStream = new BufferedReader(new InputStreamReader(p.getInputStream()));
            errorStream = new BufferedReader(new InputStreamReader(p.getErrorStream()));

            // Standard error is read on its own thread while standard output is read here, so a
            // child that fills either pipe is never left blocked.
            final BufferedReader errors = errorStream;
            Thread errorReader = new Thread(() -> {
                try {
                    String errorLine = null;
                    while ((errorLine = errors.readLine()) != null) {
                        logDebug("STDERR " + errorLine);
                    }
                } catch (Exception ex) {
                    logDebug(ex + "");
                }
            });
            errorReader.start();

            ArrayList result = new ArrayList();
            String oneLine = null;
            while ((oneLine = outputStream.readLine()) != null) {
                result.add(oneLine);
            }

            errorReader.join();
            // The process is destroyed only after both streams have reached their end.
            p.destroy();

            return result;
        } catch (Exception ex) {
            logDebug(ex + "");
        } finally {
            // Errors while closing are ignored. The finally block also destroys the process a
            // second time after a successful run.
            try {
                if (errorStream != null) {
                    errorStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (p != null) {
                    p.destroy();
                }
            } catch (Exception ex) {
            }
        }
        return new ArrayList();
    }

    /**
     * Filter a list to include only rows containing indicated match, ignoring case
     * 
     * @param lines
     * @param filter
     * @return filtered list
     */
    public static List filterContaining(List lines, String filter) {
        // Both sides are lowercased with the default locale. A null filter throws.
        String lower = filter.toLowerCase();
        ArrayList result = new ArrayList();
        for (String oneLine : (List<String>) lines) {
            if (oneLine.toLowerCase().contains(lower)) {
                result.add(oneLine);
            }
        }
        return result;
    }

    /** Trim all Strings for whitespace before/after */
    public static List trimAll(List lines) {
        ArrayList result = new ArrayList();
        for (String oneLine : (List<String>) lines) {
            result.add(oneLine.trim());
        }
        return result;
    }

    /**
     * Get substring starting one character after the first occurence of 'after' in each row, <br>
     * for lines where 'after' occurs, or skip row.
     */
    public static List substringAfter(List lines, String after) {
        ArrayList result = new ArrayList();
        for (String oneLine : (List<String>) lines) {
            int index = oneLine.indexOf(after);
            if (index >= 0) {
                // Only one character after the match start is skipped. With "=" the line "k=v"
                // gives "v", but a longer separator leaves its remaining characters at the front.
                result.add(oneLine.substring(index + 1));
            }
        }
        return result;
    }

    public static List replacePattern(List lines, String pattern, String replacement) {
        ArrayList result = new ArrayList();
        for (String oneLine : (List<String>) lines) {
            // pattern is a regular expression, and "$" and "\" in replacement have special
            // meaning.
            result.add(oneLine.replaceAll(pattern, replacement));
        }
        return result;
    }
}

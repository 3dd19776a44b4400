/*
 * Classifies MySQL process-list entries by their command, state and info text. Each predicate is
 * an exact, case-sensitive comparison with fixed strings, or, for ignored commands, with
 * StateRef.lockStateNames. Connect and Connect Out commands are refined further, by a relay-log
 * queueing state or by having non-empty info.
 */
package unnamed;

public final class ThreadStateFilter {

    private static boolean isSleepCommand(String command) {
        return "Sleep".equals(command);
    }

    private static boolean isIgnoredCommand(String command) {
        // Exact, case-sensitive match against every name in StateRef.lockStateNames.
        String[] names = StateRef.lockStateNames;
        for (String name : names) {
            if (name.equals(command)) return true;
        }
        return false;
    }

    private static boolean isDumpCommand(String command) {
        if ("Binlog Dump".equals(command) || "Table Dump".equals(command)) {
            return true;
        }
        return false;
    }

    /**
     * A "Binlog Dump" state counts only when its info is exactly "Sending binlog event to slave";
     * a "Table Dump" state always counts.
     */
    private static boolean isDumpState(String state, String stateInfo) {
        if ("Binlog Dump".equals(state)) {
            return "Sending binlog event to slave".equals(stateInfo);
        }
        if ("Table Dump".equals(state)) {
            return true;
        }
        return false;
    }

    private static boolean isConnectCommand(String command) {
        if ("Connect".equals(command) || "Connect Out".equals(command)) {
            return true;
        }
        return false;
    }

    /**
     * True only for a Connect or Connect Out command whose state is exactly "Queueing master event
     * to the relay log".
     */
    private static boolean isRelayQueueing(String command, String state) {
        if (isConnectCommand(command)) {
            return "Queueing master event to the relay log".equals(state);
        }
        return false;
    }

    private static boolean isConnectWithInfo(String command, String info) {
        if (isConnectCommand(command)) {
            // info must be non-null here; an empty string gives false.
            return info.length() > 0;
        }
        return false;
    }
}

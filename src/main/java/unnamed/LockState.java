package unnamed;

/**
 * Ordered by `label` only. `stateId` does not take part in ordering.
 */
public final class LockState implements Comparable {
   private static String systemLock;
   private static String userLock;
   private static String waitingForTable;
   private static String tableLock;
   private static String waitingForTables;
   private static String queueingRelayLog;
   private static String sendingBinlog;
   private static String locked;
   public static String[] names;
   public final StateId stateId;
   public final String label;

   public LockState(StateId stateId, String label) {
      this.stateId = stateId;
      this.label = label;
   }

   private int compareLabel(LockState other) {
      return label.compareTo(other.label);
   }

   @Override
   public final int compareTo(Object o) {
      LockState other = (LockState) o;
      return label.compareTo(other.label);
   }

   static {
      // These texts are matched with `equals`, so case and spelling must be exact.
      locked = "Locked";
      sendingBinlog = "Sending binlog event to slave";
      queueingRelayLog = "Queueing master event to the relay log";
      waitingForTables = "Waiting for tables";
      tableLock = "Table lock";
      waitingForTable = "Waiting for table";
      userLock = "User lock";
      systemLock = "System lock";
      // Holds six of the eight texts. The binlog-sending and relay-queueing states are left out,
      // so `SlowQueryRow.isLockState` rejects them.
      names = new String[]{
              locked,
              systemLock,
              tableLock,
              userLock,
              waitingForTable,
              waitingForTables,};
   }
}

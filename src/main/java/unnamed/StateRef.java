/*
 * Pairs a StateId with its label text and orders refs by label. At class load it fills
 * lockStateNames, the state texts that SlowQueryRow.isLockState accepts.
 */
package unnamed;

public final class StateRef implements Comparable {
   private static String systemLock;
   private static String userLock;
   private static String waitingForTable;
   private static String tableLock;
   private static String waitingForTables;
   private static String queueingRelayLog;
   private static String sendingBinlog;
   private static String locked;
   public static String[] lockStateNames;
   public final StateId stateId;
   public final String label;

   public StateRef(StateId stateId, String label) {
      this.stateId = stateId;
      this.label = label;
   }

   private int compareLabel(StateRef other) {
      return label.compareTo(other.label);
   }

   @Override
   public final int compareTo(Object o) {
      StateRef other = (StateRef) o;
      // Only labels are compared, so two refs with different ids but the same label compare as 0.
      // A non-StateRef argument fails the cast.
      return label.compareTo(other.label);
   }

   static {
      // The fields are set before the array is built because the array takes their values at that
      // moment. The array lists them in alphabetical order.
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
      lockStateNames = new String[]{
              locked,
              systemLock,
              tableLock,
              userLock,
              waitingForTable,
              waitingForTables,};
   }
}

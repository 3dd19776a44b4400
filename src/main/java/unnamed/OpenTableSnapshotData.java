package unnamed;

import java.util.Date;
import java.util.List;

public final class OpenTableSnapshotData
{
	public List rows;
	
	public Date timestamp;
	public long duration;

	public OpenTableSnapshotData(List rows, Date timestamp,
			long duration) {
		this.rows=rows;
		this.timestamp=timestamp;
		this.duration=duration;
	}

	private Date getTimestamp() {
		return timestamp;
	}

	private List getRows() {
		return rows;
	}

	private long getDuration() {
		return duration;
	}
	
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("OpenTableSnapshotData(");
		builder.append(timestamp);
		builder.append(", ").append(duration);
		builder.append(", ").append(rows);
		builder.append(")");
		return builder.toString();
	}

   public OpenTableSnapshotData() {        
   }
   
    /**
    * @return true if cmd is keyword "Sleep"
    */
   private static boolean isSleep(String cmd) {
      return "Sleep".equals(cmd);
   } 
	
    /**
    * @param state processlist state value
    * @return true if state is one of {@link StateRef}
    */
   public static boolean isLockState(String state) {
      for (String ignore : StateRef.lockStateNames)
      {
         if (ignore.equals(state)) return true;
      }
      return false;
   }
   
    /**
    * @return true if cmd is keyword "Binlog Dump" or "Table Dump"
    */
   public static boolean isDumpCommand(String command) {
      // Comparing from the constant side makes a null command return false.
      if ("Binlog Dump".equals(command) || "Table Dump".equals(command)) return true;
      return false;
   }
   
    /**
    * @return true if a "Binlog Dump" thread is sending binlog events, or cmd is "Table Dump"
    */
   public static boolean isBinlogSending(String command, String state) {
      if ("Binlog Dump".equals(command)) {
         return "Sending binlog event to slave".equals(state);
      } else if ("Table Dump".equals(command)) {
         return true;
      } else {
         return false;
      }
   } 
   
    /**
    * @return true if cmd is keyword "Connect" or "Connect Out"
    */
   public static boolean isConnect(String command) {
      if ("Connect".equals(command) || "Connect Out".equals(command)) return true;
      return false;
   }
   
   /**
    * @return true we know this is a slave waiting for master query in master's replication queue
    */
   public static boolean isRelayQueueing(String command, String state) {
      if (isConnect(command) && "Queueing master event to the relay log".equals(state)) return true;
      return false;
   }
   
   /**
    * @return true if cmd is a connect command with non-empty info
    */
   public static boolean isConnectWithInfo(String command, String info) {
      if (isConnect(command) && info.length()>0) return true;
      return false;
   }
}

/*
 * Holds one slow-query result in public fields set by the constructor. As a TextSource, it builds
 * one lower-cased text from its SQL, user and schema. Its private predicates classify a server
 * command and state text by exact, case-sensitive string matches. The binlog and relay-log state
 * texts they test are the same strings that StateRef defines.
 */
package unnamed;

import java.util.Date;

/**
 * One slow-query row. `buildText` needs `sql`, `user` and `schema` to be non-null.
 */
public final class SlowQueryRow implements TextSource {
   public Date time;
   public UserRef user;
   public SchemaRef schema;
   public QueryId queryId;
   public StateRef state;
   public long elapsed;
   public QueryEntry example;
   public String sql;

   public SlowQueryRow(Date time,
                     UserRef user,
                     SchemaRef schema,
                     QueryId queryId,
                     String sql,
                     StateRef state,
                     long elapsed,
                     QueryEntry example) {
      this.time = time;
      this.user = user;
      this.schema = schema;
      this.queryId = queryId;
      this.sql = sql;
      this.state = state;
      this.elapsed = elapsed;
      this.example = example;
   }

   private String getSql() {
      return sql;
   }

   private void setExample(QueryEntry example) {
      this.example = example;
   }

   private QueryEntry getExample() {
      return example;
   }

   private SchemaRef getSchema() {
      return schema;
   }

   private Date getTime() {
      return time;
   }

   private StateRef getState() {
      return state;
   }

   private QueryId getQueryId() {
      return queryId;
   }

   private long getElapsed() {
      return elapsed;
   }

   private UserRef getUser() {
      return user;
   }

   /**
    * Lower-cased SQL, user name and schema name joined by single spaces. For example,
    * "SELECT 1", "App", "Shop" gives "select 1 app shop".
    */
   @Override
   public final StringBuilder buildText() {
      StringBuilder valueBuf;
      (valueBuf = new StringBuilder()).append(sql.toLowerCase());
      valueBuf.append(" ");
      valueBuf.append(user.name.toLowerCase());
      valueBuf.append(" ");
      valueBuf.append(schema.name.toLowerCase());
      return valueBuf;
   }

   public SlowQueryRow() {
   }

   private static boolean isSleep(String command) {
      boolean condition;
      // True only for the exact text Sleep; null or any other casing gives false.
      if ((condition = "Sleep".equals(command))) return condition;
      else return false;
   }

   /**
    * Exact, case-sensitive match against `StateRef.lockStateNames`; null gives false. The binlog and
    * relay-log states are not in that list.
    */
   private static boolean isLockState(String state) {
      String[] lockStates;
      int count = (lockStates = StateRef.lockStateNames).length;
      for (int index = 0; index < count; index++) {
         String availState;
         // Calling equals on the array element rather than on state is what lets a null state
         // return false.
         if ((availState = lockStates[index]).equals(state)) {
            return true;
         }
      }
      return false;
   }

   private static boolean isDumpCommand(String command) {
      boolean required;
      // Matches only Binlog Dump and Table Dump; null gives false.
      required = ("Binlog Dump".equals(command) || "Table Dump".equals(command));
      if (required) return true;
      return false;
   }

   private static boolean isBinlogSending(String command, String state) {
      // A Binlog Dump counts only while it is sending an event, but a Table Dump counts whatever
      // its state, so ("Table Dump", null) gives true.
      if ("Binlog Dump".equals(command)) {
         return "Sending binlog event to slave".equals(state);
      } else {
         return "Table Dump".equals(command);
      }
   }

   private static boolean isConnectCommand(String command) {
      boolean required;
      required = ("Connect".equals(command) ||
              "Connect Out".equals(command));
      if (required) return true;
      return false;
   }

   private static boolean isRelayLogging(String command, String state) {
      // Only the two connect commands can match, and then only in the relay-log queueing state.
      if (isConnectCommand(command)) {
         return "Queueing master event to the relay log".equals(state);
      } else {
         return false;
      }
   }

   private static boolean isConnectWithState(String command, String state) {
      // The && skips state.length() when the command is not a connect command, so state may be
      // null there. For Connect or Connect Out, state must be non-null, and an empty state gives
      // false.
      if ((isConnectCommand(command)) && (state.length() > 0)) {
         return true;
      } else {
         return false;
      }
   }
}

/*
 * Maps rows of the command table to CommandEntry values for the EntityCache base class. It
 * supplies the table, key and id column names, the insert statement, and the conversions between
 * entries, their ids and raw id values. The constructor is private, so the single INSTANCE is the
 * only way to obtain it.
 */
package unnamed;

public final class CommandDao extends EntityCache {
  public static final CommandDao INSTANCE = new CommandDao();

  private CommandDao() {
    super();
  }

  @Override
  public RowMapper getRowMapper() {
    // Maps a command row to a CommandEntry holding its id and name.
    return (rs, idx) -> {
      final CommandId commandId = new CommandId(rs.getInt("command_id"));
      final String name = rs.getString("name");
      return new CommandEntry(commandId, name);
    };
  }

  @Override
  public String getTableName() {
    return "command";
  }

  @Override
  public String getKeyColumn() {
    return "name";
  }

  @Override
  public String getIdColumn() {
    return "command_id";
  }

  @Override
  public String insertQuery() {
    return "INSERT INTO command (name) VALUES(?)";
  }

  /**
   * Passes command_id to the inherited resetTable, and Database's reset routines call this when
   * wiping all data.
   */
  public void resetIdSequence() {
    resetTable(getIdColumn());
  }

  private static CommandId getCommandId(final CommandEntry entry) {
    return entry.id;
  }

  private static String getCommandName(final CommandEntry entry) {
    return entry.name;
  }

  private static Object getCommandIdValue(final CommandId commandId) {
    return commandId.value;
  }

  @Override
  public int getMaxSize() {
    return 1000;
  }

  @Override
  public Object toIdValue(final Object id) {
    // Unwraps a CommandId to its raw value, and any other argument type throws ClassCastException.
    return ((CommandId) id).value;
  }

  @Override
  public Object getKeyOf(final Comparable entity) {
    // The name is the key column, so entries are looked up by command name.
    return ((CommandEntry) entity).name;
  }

  @Override
  public Object getIdOf(final Comparable entity) {
    return ((CommandEntry) entity).id;
  }

}

/*
 * Keeps the custom_item name table through the EntityCache base and writes sampled values into
 * custom_item_value. saveItems takes a list of DiagnosticQueries, splits it into groups of
 * BATCH_SIZE and sends each group as one multi-row INSERT. If H2 reports a duplicate key, it
 * replays the whole list with MERGE. Range deletes and truncation of stored values are static and
 * each uses a new runner from Database.
 */
package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.h2.api.ErrorCode;

/**
 * Stores custom items and their sampled values.
 * 
 */
public class CustomItemDao extends EntityCache {
  public static final CustomItemDao INSTANCE = new CustomItemDao();

  private Logger log = Logger.getLogger(this.getClass());

  /**
   * Rows per statement, and each row adds three parameters, so a full batch binds 300.
   */
  private static final int BATCH_SIZE = 100;

  private CustomItemDao() {
    super();
  }

  @Override
  public int getMaxSize() {
    return 10000;
  }

  @Override
  public RowMapper getRowMapper() {
    return (rs, idx) -> {
      final CustomItem customItem = new CustomItem(rs.getInt("custom_item_id"));
      final String name = rs.getString("name");
      return new NamedCustomItem(customItem, name);
    };
  }

  @Override
  public String getTableName() {
    return "custom_item";
  }

  @Override
  public String getKeyColumn() {
    return "name";
  }

  @Override
  public String getIdColumn() {
    return "custom_item_id";
  }

  @Override
  public String insertQuery() {
    return "INSERT INTO custom_item (name) VALUES(?)";
  }

  /**
   * Saves custom item values, merging them into existing rows if the insert
   * hits duplicate keys.
   */
  public void saveItems(final List items) {
    try {
      writeBatched(items, false);
    } catch (final DatabaseException dbe) {
      // The retry happens only for a DatabaseException whose cause is an SQLException with H2's
      // DUPLICATE_KEY_1 code. Every other failure, including one with no cause, is rethrown.
      final SQLException e = (SQLException) dbe.getCause();
      if (e != null && e.getErrorCode() == ErrorCode.DUPLICATE_KEY_1) {
        log.debug("Duplicate CustomItems, merging. Probably due to clock or time zone adjustments - " + ((DiagnosticQueries) items.get(0)).sampledAt);
        // Replays every item, not just the failing batch, so batches inserted before the conflict
        // are written again, this time with MERGE.
        writeBatched(items, true);
      } else {
        throw dbe;
      }
    }
  }

  private static void writeBatched(final List items, final boolean isMerge) {
    List batch = new ArrayList();
    for (final Iterator iter = items.iterator(); iter.hasNext();) {
      final DiagnosticQueries item = (DiagnosticQueries) iter.next();
      batch.add(item);
      // For 250 items this writes batches of 100 and 100 here, then the remaining 50 after the
      // loop. The list is cleared only after writeValues has bound its values.
      if (batch.size() == BATCH_SIZE) {
        writeValues(batch, isMerge);
        batch.clear();
      }
    }
    if (batch.size() > 0) {
      writeValues(batch, isMerge);
    }
  }

  private static void writeValues(final List items, final boolean isMerge) {
    final StringBuilder sql = new StringBuilder();
    final List vals = new ArrayList();
    // For two items this builds INSERT INTO custom_item_value (custom_item_id, value, created)
    // VALUES (?, ?, ?), (?, ?, ?) with six parameters in row order.
    sql.append(isMerge ? "MERGE" : "INSERT");
    sql.append(" INTO custom_item_value (custom_item_id, value, created) VALUES ");
    boolean first = true;
    for (final Iterator iter = items.iterator(); iter.hasNext();) {
      final DiagnosticQueries item = (DiagnosticQueries) iter.next();
      // This assertion is checked only when assertions are enabled with -ea.
      assert item.server != CustomItem.NONE;
      if (!first) {
        sql.append(", ");
      } else {
        first = false;
      }
      sql.append("(?, ?, ?)");
      // The item's server id, totalSize and sampledAt fill custom_item_id, value and created, in
      // that column order.
      vals.add(item.server.id);
      vals.add(item.totalSize);
      vals.add(item.sampledAt);
    }
    final JdbcTemplate jt = Database.createRunner();
    jt.update(sql.toString(), vals.toArray());
  }

  /**
   * Deletes all saved custom item values.
   */
  public static void truncateValues() {
    Database.createRunner().update("TRUNCATE TABLE custom_item_value");
  }

  /**
   * Deletes saved values created within the range, inclusive.
   */
  public static void deleteValuesBetween(final DateRange range) {
    // BETWEEN includes both endpoints, so values created exactly at range.start or range.end are
    // also removed.
    Database.createRunner().update("DELETE FROM custom_item_value WHERE created BETWEEN ? AND ?", range.start, range.end);
  }

  public void resetIdSequence() {
    resetTable(getIdColumn());
  }

  private static CustomItem getCustomItemId(final NamedCustomItem ri) {
    return ri.item;
  }

  private static String getItemName(final NamedCustomItem ri) {
    return ri.name;
  }

  private static Object getItemIdValue(final CustomItem customItem) {
    return customItem.id;
  }

  @Override
  public Object toIdValue(final Object id) {
    return ((CustomItem) id).id;
  }

  @Override
  public Object getKeyOf(final Comparable entity) {
    return ((NamedCustomItem) entity).name;
  }

  @Override
  public Object getIdOf(final Comparable entity) {
    return ((NamedCustomItem) entity).item;
  }

}

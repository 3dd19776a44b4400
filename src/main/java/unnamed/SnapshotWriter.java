package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Logs the values passing through the handler chain, and writes
 * <code>BrowserLauncher</code> objects to the database.
 */
public final class SnapshotWriter implements Handler {

private SnapshotWriter (final String label) {
   this.logger = Logger.getLogger (getClass ());
   this.label = label;
}

@Override
public final void reset () {
   this.next.reset ();
}

@Override
public final void update (final long timestamp, final double value) {
   // The guard skips building the Date and the message string when debug logging is off.
   if (this.logger.isDebugEnabled ()) {
      this.logger.debug (this.label + " got " + new Date (timestamp) + ": " + value);
   }

   this.next.update (timestamp, value);
}

private Handler next;
private Logger logger;
private String label;
private DataSource dataSource;

@Override
public final void attach (final Handler h) {
   if (this.next != null) {
      this.next.attach (h);
   }
   else {
      this.next = h;
   }
}

private SnapshotWriter () {}

/**
 * Inserts a given list of <code>BrowserLauncher</code> objects into the database
 * in batches of {@link #BATCH_SIZE}.
 *
 * @param sList the list of <code>BrowserLauncher</code> objects to write to the database.
 */
public static void writeBatches (final List sList) {
   // One list is reused for every batch and cleared after each insert.
   final List<BrowserLauncher> sublist = new ArrayList<> ();

   // The raw list is cast element by element, so any element that is not a BrowserLauncher
   // throws ClassCastException here.
   for (final BrowserLauncher snap : (List<BrowserLauncher>) sList) {
      sublist.add (snap);

      // Example: 120 snapshots give inserts of 50 and 50, and the remaining 20 are inserted below.
      // An empty list inserts nothing.
      if (sublist.size () == BATCH_SIZE) {
         insertBatch (sublist);
         sublist.clear ();
      }
   }

   if (sublist.size () > 0) {
      insertBatch (sublist);
   }
}

/**
 * The number of snapshots to put into each insert statement.
 */
private static final int BATCH_SIZE = 50;

/**
 * Inserts a batch of snapshot objects using one SQL statement with multiple
 * values.
 *
 * @param sList the list of snapshots to insert
 */
private static void insertBatch (final List sList) {
   final StringBuilder sqlB = new StringBuilder ();
   final List<Object> params = new ArrayList<> ();
   boolean isFirst = true;

   // The list must not be empty. writeBatches only passes non-empty lists.
   sqlB.append ("INSERT INTO open_table_snapshot " +
      "(table_id, open_count, created) VALUES ");

   for (final BrowserLauncher snap : (List<BrowserLauncher>) sList) {
      if (isFirst == false) {
         sqlB.append (", ");
      }

      isFirst = false;

      // Three placeholders per row, bound in column order: table_id, open_count, created. A full
      // batch of 50 rows binds 150 parameters.
      sqlB.append ("(?, ?, ?)");
      params.add (snap.table.tableId);
      params.add (Float.valueOf (snap.openCount));
      params.add (snap.timestamp);
   }

   final JdbcTemplate runner = Database.createRunner ();
   runner.update (sqlB.toString (), params.toArray ());
}

/**
 * Empties the table that the class writes to.
 */
private static void resetTable () {
   final JdbcTemplate runner = Database.createRunner ();
   runner.update ("TRUNCATE TABLE open_table_snapshot");
   // After the truncate, id numbering restarts at 1.
   runner.update ("ALTER TABLE open_table_snapshot ALTER COLUMN id RESTART WITH 1");
}

/**
 * Deletes the rows in the table that correspond to a given date range.
 *
 * @param dr the range to delete.
 */
private static void deleteRange (final DateRange dr) {
   final JdbcTemplate runner = Database.createRunner ();
   // BETWEEN includes both ends of the range.
   runner.update (
      "DELETE FROM open_table_snapshot WHERE created BETWEEN ? AND ?",
      dr.start, dr.end);
}

}

/*
 * Checked exception with a fixed message, which ConnectionPoolFactory throws on H2 open failures.
 */
package unnamed;

public final class DatabaseLockedException extends Exception {
  public DatabaseLockedException() {
    super("Database already open by other process.");
  }
}

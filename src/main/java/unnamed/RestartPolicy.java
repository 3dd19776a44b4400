package unnamed;

/**
 * Decides how LicenseManager.shutdown ends the program: through ApplicationExiter once the
 * project database is open (so its files are closed and removed), else by a plain exit.
 */
public final class RestartPolicy {
    private RestartPolicy() {
    }

    public static boolean canRestart() {
        return Database.getDataSource() != null;
    }
}

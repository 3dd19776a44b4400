/*
 * Holds the outcome of a connection test: the server version, flags for the SELECT, PROCESS and
 * SHOW VIEW privileges, a suggested GRANT statement and an optional problem text.
 */
package unnamed;

public final class ConnectionTestResult {
    public boolean lacksProcessPrivilege = false;
    public boolean lacksSelectPrivilege = false;
    public VersionNumber serverVersion = null;
    public boolean lacksShowViewPrivilege = false;
    public String grantSuggestion = "";
    public String problemMessage = null;

    /**
     * serverVersion must be set before this is called; for example "5.6.0" and later give true,
     * while "5.5.40" gives false.
     */
    public final boolean supportsInnodbTrx() {
        if (serverVersion.compareWith("5.6.0") >= 0) {
            return true;
        }

        return false;
    }
}

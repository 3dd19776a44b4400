/*
 * Tests a data source in stages: resolve the host name, open and close a raw TCP socket, ping the
 * server, run the monitoring queries, then check the user's grants. The message variable records
 * the stage reached, so a database error is reported with the matching localized prefix. Name,
 * socket and database failures are each turned into an SQLException with user-facing text. Grant
 * shortfalls are not thrown; they are written into the returned ConnectionTestResult.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class ConnectionTester {
    private static final Logger log = Logger.getLogger(ConnectionTester.class);

    /**
     * Matched as plain substrings of the privilege list in each global grant statement.
     */
    private static String SHOW_VIEW_PRIVILEGE = "SHOW VIEW";
    private static String PROCESS_PRIVILEGE = "PROCESS";
    private static String SELECT_PRIVILEGE = "SELECT";

    public static ConnectionTestResult testConnection(DataSource dataSource, ConnectionProfile profile) throws SQLException {
        ConnectionTestResult result = new ConnectionTestResult();
        MariaDbSession dbSession = new MariaDbSession(dataSource);
        // Stays empty until the socket probe succeeds; from then on each stage replaces it before
        // its database calls run.
        String message = "";
        String host = "";
        int port = 0;
        try {
            // With SSH on, the probe targets the SSH host and port rather than the database
            // server.
            host = profile.useSsh ? profile.sshHost : profile.host;
            port = profile.useSsh ? profile.sshPort : profile.port;
            // A name that cannot be resolved throws UnknownHostException, which becomes the
            // host-not-found message.
            InetAddress address = InetAddress.getByName(host);
            // Opens and closes a plain socket with a 5 second timeout, so an unreachable port
            // fails before any login attempt.
            tryConnect(address, port);
            message = Messages.getString("dlg.ConnectionTester.loginfailed") + "\n";
            dbSession.ping();
            message = Messages.getString("dlg.ConnectionTester.commandsfailed");
            // The version read here gates the open-tables, innodb_trx and grant checks that
            // follow.
            result.serverVersion = fetchServerVersion(dbSession);
            checkOpenTables(dbSession, result.serverVersion);
            showGlobalStatus(dbSession);
            showProcessList(dbSession);
            // information_schema.innodb_trx is queried only for servers at 5.6.0 or later.
            if (result.supportsInnodbTrx()) {
                queryInnodbTrx(dbSession);
            }
            message = Messages.getString("dlg.ConnectionTester.checkgrantsfailed");
            checkGrants(dbSession, result);
            return result;
        } catch (UnknownHostException e) {
            log.info("Error when testing datasource - " + e.getMessage(), e);
            throw new SQLException(CommandId.wrapWords(Messages.format("dlg.ConnectionTester.hostnotfound", host), 100));
        } catch (IOException e) {
            log.info("Error when testing datasource - " + e.getMessage(), e);
            // Connect failures show different hints depending on whether SSH is on.
            if (profile.useSsh) {
                throw new SQLException(
                        Messages.format("dlg.ConnectionTester.connectfailed", host, port) + "\n- " + Messages.getString("dlg.ConnectionTester.connectinfossh")
                );
            } else {
                throw new SQLException(
                        Messages.format("dlg.ConnectionTester.connectfailed", host, port) + "\n- " +
                                Messages.getString("dlg.ConnectionTester.connectinfo1") + "\n- " +
                                Messages.getString("dlg.ConnectionTester.connectinfo2") + "\n- " +
                                Messages.getString("dlg.ConnectionTester.connectinfo3")
                );
            }
        } catch (DatabaseException e) {
            // Only the first line of the root cause's message is shown after the stage prefix, and
            // the text is wrapped at 100 columns.
            Throwable mainCause = SqlExceptionUtils.getRootCause(e);
            log.info("Error when testing datasource - " + mainCause.getMessage(), mainCause);
            throw new SQLException(CommandId.wrapWords(message + firstLine(mainCause.getMessage()), 100), mainCause);
        }
    }

    /**
     * The rows are discarded; the call only proves the user may run the statement.
     */
    private static void showProcessList(JdbcTemplate dbSession) {
        dbSession.queryForList("SHOW FULL PROCESSLIST");
    }

    private static void showGlobalStatus(JdbcTemplate dbSession) {
        dbSession.queryForList("SHOW /*!50002 GLOBAL */ STATUS");
    }

    /**
     * Servers before 4.0.0 skip SHOW OPEN TABLES with only a warning, so the test still passes.
     */
    private static void checkOpenTables(JdbcTemplate dbSession, VersionNumber version) {
        if (version.compareWith("4.0.0") >= 0) {
            dbSession.queryForList("SHOW OPEN TABLES");
        } else {
            log.warn("Open tables not supported before 4.0.0, current version is " + version);
        }
    }

    private static void queryInnodbTrx(JdbcTemplate dbSession) {
        dbSession.queryForList("SELECT * FROM information_schema.innodb_trx");
    }

    /**
     * Reads VERSION() as a String and parses it into a VersionNumber used for all later version
     * comparisons.
     */
    public static VersionNumber fetchServerVersion(JdbcTemplate dbSession) {
        String version = (String) dbSession.queryForObject("SELECT VERSION()");
        return new VersionNumber(version);
    }

    /**
     * Scans the grant rows for SELECT, PROCESS and SHOW VIEW, builds a printable listing of the
     * grants, and fills in the result's flags, suggestion and problem message.
     */
    private static void checkGrants(JdbcTemplate dbSession, ConnectionTestResult result) {
        String text = Messages.getString("dlg.ConnectionTester.incompletegrantsinfo");

        // Below 4.0.6 no grants are read: the problem message says they were not verified, and the
        // PROCESS and SELECT flags are set true.
        if (result.serverVersion.compareWith("4.0.6") < 0) {
            // grants are not checked before 4.0.6
            result.problemMessage = Messages.format("dlg.ConnectionTester.grantsnotverified", result.serverVersion) + " " + text;
            result.lacksProcessPrivilege = true;
            result.lacksSelectPrivilege = true;
            log.warn(result.problemMessage);
            return;
        }

        String prefix = Messages.getString("dlg.ConnectionTester.notenoughgrants") + " " + text;
        // Wrapped at 90 columns, narrower than the 100 used for error messages.
        prefix = CommandId.wrapWords(prefix, 90);
        List grants;
        try {
            grants = fetchGrants(dbSession, result.serverVersion);
        } catch (DatabaseException e) {
            // Assumes the DatabaseException wraps an SQLException; a server running with
            // skip-grant-tables sets all three flags and leaves no problem message.
            if (((SQLException) e.getCause()).getMessage().contains("skip-grant-tables")) {
                result.lacksProcessPrivilege = true;
                result.lacksSelectPrivilege = true;
                result.lacksShowViewPrivilege = true;
                return;
            } else {
                throw e;
            }
        }

        StringBuilder output = new StringBuilder();
        // The listing reads "Current ", then each column name of the first row followed by ":",
        // then one line per grant statement.
        output.append("Current ");
        String grantee = null;

        // To get the missing privileges we keep remove the granted privileges from "requiredPrivileges"
        // and when it is empty we know all required privileges are present

        Set requiredPrivileges = new HashSet();
        requiredPrivileges.add(SELECT_PRIVILEGE);
        requiredPrivileges.add(PROCESS_PRIVILEGE);
        requiredPrivileges.add(SHOW_VIEW_PRIVILEGE);

        boolean columnsPrinted = false;
        for (Iterator iter = grants.iterator(); iter.hasNext(); ) {
            Map row = (Map) iter.next();
            // Column names are printed only once, from the first row.
            if (!columnsPrinted) {
                columnsPrinted = true;

                for (Iterator iterator = row.keySet().iterator(); iterator.hasNext(); ) {
                    String rowkey = (String) iterator.next();
                    output.append(rowkey).append(":\n");
                }
            }
            for (Iterator iterator1 = row.values().iterator(); iterator1.hasNext(); ) {
                String val = (String) iterator1.next();

                String sanitized = val;
                // Text after " IDENTIFIED BY " is cut off, so a grant ending in IDENTIFIED BY
                // PASSWORD '...' is shown and checked as "... IDENTIFIED BY ...".
                int idIndex = val.indexOf(" IDENTIFIED BY ");
                if (idIndex != -1) {
                    sanitized = sanitized.substring(0, idIndex) + " IDENTIFIED BY ...";
                }
                output.append(sanitized).append("\n");

                String delim = " ON *.* TO ";
                // Only grants on *.* count toward the check; database- or table-level grants stay
                // in the listing but are skipped here.
                int onPos = sanitized.indexOf(delim);
                if (onPos == -1) {
                    log.debug("Skipping grant statement since it is not for all hosts " + sanitized);
                    continue;
                }

                if (grantee == null) {
                    // The grantee is taken from the first global grant and reused in the suggested
                    // GRANT statement.
                    grantee = extractGrantee(sanitized, onPos + delim.length());
                }

                // Index 6 skips the leading "GRANT ", so "GRANT SELECT, PROCESS ON *.* TO 'u'@'%'"
                // gives "SELECT, PROCESS".
                String grantPart = sanitized.substring(6, onPos);

                // ALL PRIVILEGES covers everything, so the set is emptied at once.
                if (grantPart.contains("ALL PRIVILEGES")) {
                    requiredPrivileges.clear();
                } else {
                    // Matches are gathered first and removed after the loop, because removing from
                    // the set while iterating it would throw ConcurrentModificationException.
                    List toRemove = new ArrayList();
                    for (Iterator iterator = requiredPrivileges.iterator(); iterator.hasNext(); ) {
                        String requiredPrivilege = (String) iterator.next();
                        if (grantPart.contains(requiredPrivilege)) {
                            toRemove.add(requiredPrivilege);
                        }
                    }

                    requiredPrivileges.removeAll(toRemove);
                }
            }
        }
        // Each flag is the negation of whether that privilege is still in requiredPrivileges after
        // the scan.
        result.lacksProcessPrivilege = !requiredPrivileges.contains(PROCESS_PRIVILEGE);
        result.lacksSelectPrivilege = !requiredPrivileges.contains(SELECT_PRIVILEGE);
        result.lacksShowViewPrivilege = !requiredPrivileges.contains(SHOW_VIEW_PRIVILEGE);

        // Any privilege still in the set produces a suggestion and a problem message; an empty set
        // leaves both at their defaults.
        if (!requiredPrivileges.isEmpty()) {
            StringBuilder msg = new StringBuilder();
            for (Iterator it = requiredPrivileges.iterator(); it.hasNext();) {
                if (msg.length() > 0) {
                    msg.append(", ");
                }
                msg.append(it.next());
            }

            // With PROCESS left and grantee "'u'@'%';" this gives "GRANT PROCESS ON *.* TO
            // 'u'@'%';"; with several left, their order follows HashSet iteration.
            result.grantSuggestion = "GRANT " + msg + " ON *.* TO " + (grantee != null ? grantee : "...");
            result.problemMessage = prefix + "\n\n" + output + "\n\n" + Messages.getString("dlg.ConnectionTester.privmissing");
        }
    }

    /**
     * Scans from tiPos, toggling inQuote at each single quote. The first ';' or space outside
     * quotes ends the grantee, and ";" is appended. "'bob'@'%' IDENTIFIED BY ..." gives
     * "'bob'@'%';", while "'bob'@'%'" with nothing after it reaches the end and returns null.
     */
    private static String extractGrantee(String val, int tiPos) {
        boolean inQuote = false;
        for (int ti = tiPos; ti < val.length(); ti++) {
            if (val.charAt(ti) == '\'') {
                inQuote = !inQuote;
            }
            if (val.charAt(ti) == ';' || val.charAt(ti) == ' ') {
                if (!inQuote) {
                    return val.substring(tiPos, ti) + ";";
                }
            }
        }
        return null;
    }

    /**
     * From 4.1.2, SHOW GRANTS lists the current user's grants. Between 4.0.6 and 4.1.1,
     * CURRENT_USER() must split on "@" into exactly two parts, such as "bob@localhost", which are
     * bound to SHOW GRANTS FOR ?@?.
     */
    private static List fetchGrants(JdbcTemplate dbSession, VersionNumber version) {
        if (version.compareWith("4.1.2") >= 0) {
            return dbSession.queryForList("SHOW GRANTS");
        }
        if (version.compareWith("4.0.6") >= 0) {
            String currentUser = (String) dbSession.queryForObject("SELECT CURRENT_USER()");
            String[] userAndHost = currentUser.split("@");
            if (userAndHost.length != 2) {
                throw new RuntimeException("Failed to check grants - unparseable CURRENT_USER(), got \"" + currentUser + "\", expected user@host");
            }
            return dbSession.queryForList("SHOW GRANTS FOR ?@?", userAndHost[0], userAndHost[1]);
        }
        // should not hit this
        throw new RuntimeException("Version " + version + " not supported.");
    }

    /**
     * Connects with a 5000 ms timeout and closes the socket right away; only reachability is
     * tested.
     */
    private static void tryConnect(InetAddress host, int port) throws IOException {
        Socket socket = new Socket();
        SocketAddress sockaddr = new InetSocketAddress(host, port);
        socket.connect(sockaddr, 5000);
        socket.close();
    }

    /**
     * Null gives "", text without a newline is returned whole, and "a\nb" gives "a".
     */
    private static String firstLine(String str) {
        if (str == null) {
            return "";
        }

        int i = str.indexOf("\n");
        if (i == -1) {
            return str;
        } else {
            return str.substring(0, i);
        }
    }
}

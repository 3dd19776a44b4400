/*
 * Builds MariaDB driver data sources from saved connection bookmarks. fromBookmark copies a
 * bookmark into a ConnectionProfile and decrypts its secret fields with one shared cipher.
 * buildConnection turns that profile into an ordered option map holding timeouts, the SSL mode and
 * SSH tunnel settings. createConnectionWithOptions then encodes the host, port, schema and
 * non-empty options into a jdbc:mysql URL, passes the same options as Properties, and sets a login
 * timeout. When SSH is used, an empty known_hosts file is created in the config directory if none
 * exists.
 */
package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConnectionFactory {
    private static Logger log = Logger.getLogger(ConnectionFactory.class);

    private static final String DRIVER_CLASS = "org.mariadb.jdbc.Driver";
    private static final int CONNECT_TIMEOUT_SECONDS = 10;
    /**
     * 10 * 1000 = 10000, computed as an int and widened to long. It is written as both
     * connectTimeout and socketTimeout, in milliseconds.
     */
    private static final long SOCKET_TIMEOUT_MS = CONNECT_TIMEOUT_SECONDS * 1000;
    /**
     * Shared by every decryptToChars call, so all encrypted bookmark fields are read with the same
     * cipher instance.
     */
    private static final AesCipher cipher = new AesCipher();

    public static String getKnownHostsPath() {
        return new File(DataPaths.getConfigPath(), "known_hosts").getAbsolutePath();
    }

    // data source with the default options
    private static DriverDataSource createConnection(String host, int port, String user, char[] password, String schema) {
        // Uses a fresh SslSettings and the defaults, in which useSSL is "false".
        return createConnectionWithOptions(host, port, user, password, schema, defaultConnectionOptions(), new SslSettings());
    }

    /**
     * Callers pass null as schema to connect without selecting a database; profile.ssl must be
     * non-null because its mode is read first.
     */
    public static DriverDataSource buildConnection(ConnectionProfile profile, String schema) {
        LinkedHashMap options = defaultConnectionOptions();
        // Mode 1 turns SSL on and sets trustServerCertificate to false, mode 2 turns SSL on and
        // sets it to true, and any other value, including 0, leaves SSL off.
        switch (profile.ssl.mode) {
            case 1:
                options.put("useSSL", "true");
                options.put("trustServerCertificate", "false");
                options.put("tlsSocketType", "SETTINGS");
                break;
            case 2:
                options.put("useSSL", "true");
                options.put("trustServerCertificate", "true");
                options.put("tlsSocketType", "SETTINGS");
                break;
            default:
                // Overwriting an existing key keeps its original position in the LinkedHashMap, so
                // useSSL stays third in the URL whichever branch runs.
                options.put("useSSL", "false");
                break;
        }

        // With SSH on, the driver connects through SshSocketFactory. The database host, port and
        // user stay those of the database server.
        if (profile.useSsh) {
            options.put("socketFactory", SshSocketFactory.class.getName());
            options.put("sshHost", profile.sshHost);
            options.put("sshPort", String.valueOf(profile.sshPort));
            options.put("sshUsername", profile.sshUsername);
            // The file must exist before its path is handed to the driver; a failed creation
            // aborts the build with an unchecked exception.
            File knownHostsFile = new File(getKnownHostsPath());
            if (!knownHostsFile.exists()) {
                try {
                    knownHostsFile.createNewFile();
                } catch (IOException e) {
                    throw new RuntimeException("Failed to create known hosts file " + knownHostsFile.getAbsolutePath() + " - " + e.getMessage(), e);
                }
            }
            options.put("sshKnownHostsFile", getKnownHostsPath());
            // Any value other than KEY, including null, takes the password branch.
            if (AuthType.KEY.equals(profile.sshAuthType)) {
                options.put("sshAuthType", "key");
                options.put("sshPrivateKeyFile", profile.sshKeyFile);
                // When the passphrase was not stored, decryptToChars gives an empty array and this
                // value is "". The URL then omits the option, but it still reaches the Properties.
                options.put("sshKeyPassphrase", new String(profile.sshKeyPassphrase));
            } else {
                options.put("sshAuthType", "password");
                options.put("sshPassword", new String(profile.sshPassword));
            }
        }

        return createConnectionWithOptions(profile.host, profile.port, profile.user, profile.password, schema, options, profile.ssl);
    }

    /**
     * Creates an empty known_hosts file when none exists and turns an IOException into an
     * unchecked exception naming the path.
     */
    private static void ensureKnownHostsFile() {
        File knownHostsFile = new File(getKnownHostsPath());
        if (!knownHostsFile.exists()) {
            try {
                knownHostsFile.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException("Failed to create known hosts file " + knownHostsFile.getAbsolutePath() + " - " + e.getMessage(), e);
            }
        }
    }

    private static DriverDataSource createConnectionWithOptions(
            String host, int port, String user, char[] password, String schema, LinkedHashMap options, SslSettings sslSettings) {

        String databaseName = schema;
        if (databaseName == null) {
            databaseName = "";
        }

        // The host goes through form URL encoding, so a space becomes "+" and other reserved
        // characters become %XX escapes.
        StringBuilder urlSb = new StringBuilder("jdbc:mysql://" + URLEncoder.encode(host, StandardCharsets.UTF_8) + ":" + port + "/" + databaseName);
        urlSb.append("?");
        boolean firstParam = true;
        for (Iterator iter = options.keySet().iterator(); iter.hasNext(); ) {
            String key = (String) iter.next();
            String value = (String) options.get(key);
            // Options with an empty value are left out of the URL; every value must be a non-null
            // String or the isEmpty call fails.
            if (!value.isEmpty()) {
                if (!firstParam) {
                    urlSb.append("&");
                }
                // firstParam places "&" only between entries, giving for the defaults
                // "connectTimeout=10000&socketTimeout=10000&useSSL=false".
                firstParam = false;
                urlSb.append(URLEncoder.encode(key, StandardCharsets.UTF_8));
                urlSb.append("=");
                switch (key) {
                    // The serverSslCert value is appended exactly as given, without encoding;
                    // every other value is encoded.
                    case "serverSslCert":
                        urlSb.append(value);
                        break;
                    default:
                        urlSb.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
                        break;
                }

            }
        }
        String url = urlSb.toString();

        // The options travel twice, in the URL and as Properties, together with the SSL settings
        // object.
        DriverDataSource dataSource = new DriverDataSource(DRIVER_CLASS, url, user, password, toProperties(options), sslSettings);
        try {
            // Sets a 10 second login timeout; an SQLException here is rethrown unchecked.
            dataSource.setLoginTimeout(CONNECT_TIMEOUT_SECONDS);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return dataSource;
    }

    /**
     * Copies every entry, including those with empty values that the URL skipped.
     */
    private static Properties toProperties(Map options) {
        Properties props = new Properties();
        for (Iterator iter = options.keySet().iterator(); iter.hasNext(); ) {
            String item = (String) iter.next();
            props.put(item, options.get(item));
        }
        return props;
    }

    /**
     * Insertion order fixes the URL order: connectTimeout, socketTimeout, useSSL.
     */
    private static LinkedHashMap defaultConnectionOptions() {
        LinkedHashMap options = new LinkedHashMap();
        options.put("connectTimeout", String.valueOf(SOCKET_TIMEOUT_MS));
        options.put("socketTimeout", String.valueOf(SOCKET_TIMEOUT_MS));
        options.put("useSSL", "false");

        return options;
    }

    /**
     * Produces the same URL text as the loop in createConnectionWithOptions for the same inputs,
     * using urlEncode for the host, keys and values.
     */
    private static String buildJdbcUrl(String host, int port, String databaseName, LinkedHashMap options) {
        if (databaseName == null) {
            databaseName = "";
        }

        StringBuilder url = new StringBuilder("jdbc:mysql://" + urlEncode(host) + ":" + port + "/" + databaseName);
        url.append("?");
        boolean firstParam = true;
        for (Iterator iter = options.keySet().iterator(); iter.hasNext(); ) {
            String key = (String) iter.next();
            String value = (String) options.get(key);
            if (!value.isEmpty()) {
                if (!firstParam) {
                    url.append("&");
                }
                firstParam = false;
                url.append(urlEncode(key));
                url.append("=");
                switch (key) {
                    case "serverSslCert":
                        url.append(value);
                        break;
                    default:
                        url.append(urlEncode(value));
                        break;
                }
            }
        }
        return url.toString();
    }

    private static String urlEncode(String str) {
        return URLEncoder.encode(str, StandardCharsets.UTF_8);
    }

    /**
     * Copies the plain bookmark fields and decrypts the database password, SSH passphrase and SSH
     * password. Relies on the new profile already holding an ssl object.
     */
    public static ConnectionProfile fromBookmark(ConnectionBookmark bookmark) {
        ConnectionProfile profile = new ConnectionProfile();

        profile.host = bookmark.host;
        profile.port = bookmark.port;
        profile.user = bookmark.username;
        profile.password = decryptToChars(bookmark.passwordEncrypted);

        profile.useSsh = bookmark.useSsh;
        profile.setSshAuthType(bookmark.getSshAuthType());
        profile.sshHost = bookmark.sshHost;
        profile.sshKeyPassphrase = decryptToChars(bookmark.sshKeyPassphraseEncrypted);
        profile.sshPassword = decryptToChars(bookmark.sshPasswordEncrypted);
        profile.sshPort = bookmark.sshPort;
        profile.sshKeyFile = bookmark.sshPrivateKeyFile;
        profile.sshUsername = bookmark.sshUsername;

        // The bookmark's useSsl value becomes the mode that buildConnection switches on.
        profile.ssl.mode = bookmark.useSsl;
        profile.ssl.keyFile = bookmark.sslKeyFile;
        profile.ssl.certFile = bookmark.sslCertFile;
        profile.ssl.caFile = bookmark.sslCACertFile;
        return profile;
    }

    /**
     * A null input yields an empty array; otherwise the hex text is decrypted and its characters
     * returned.
     */
    private static char[] decryptToChars(String encrypted) {
        if (encrypted == null) {
            return new char[0];
        } else {
            return cipher.decryptHexToString(encrypted).toCharArray();
        }
    }
}

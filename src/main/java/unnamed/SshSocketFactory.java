/*
 * Opens an SSH connection configured entirely from ConnectionSettings properties and returns a
 * TunnelSocket over it. createSocket first validates the host, port, user name, auth type and
 * known-hosts file. It then connects with host key checking by KnownHostsVerifier and
 * authenticates once, by password (falling back to keyboard-interactive) or by private key.
 * Authentication must be complete. On any failure the partly built connection is closed before the
 * exception propagates.
 */
package unnamed;

import ch.ethz.ssh2.Connection;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.net.SocketFactory;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

public class SshSocketFactory extends SocketFactory {

    /**
     * Package-private so that KeyboardInteractivePrompter can log through the factory that created
     * it.
     */
    final Logger log = Logger.getLogger(getClass());

    private static String HOST_PROPERTY = "sshHost";
    private static String PORT_PROPERTY = "sshPort";
    private static String USERNAME_PROPERTY = "sshUsername";
    private static String PASSWORD_PROPERTY = "sshPassword";
    private static String AUTH_TYPE_PROPERTY = "sshAuthType";
    private static String PRIVATE_KEY_FILE_PROPERTY = "sshPrivateKeyFile";
    private static String KNOWN_HOSTS_FILE_PROPERTY = "sshKnownHostsFile";
    private static String KEY_PASSPHRASE_PROPERTY = "sshKeyPassphrase";
    /**
     * The only two accepted values of sshAuthType, compared with exact case.
     */
    private static String AUTH_KEY = "key";
    private static String AUTH_PASSWORD = "password";

    /**
     * Method names passed to the server method checks; AUTH_PASSWORD also serves as one.
     */
    private static String AUTH_PUBLICKEY = "publickey";
    private static String AUTH_KEYBOARD_INTERACTIVE = "keyboard-interactive";

    /**
     * Builds a one-line debug summary of the negotiated algorithms, shaped by ArrayList.toString
     * as "[a=..., b=...]".
     */
    private static String describeConnectionInfo(final ch.ethz.ssh2.ConnectionInfo ci) {
        final ArrayList<String> descriptions = new ArrayList<String>();
        descriptions.add("clientToServerCryptoAlgorithm=" + ci.clientToServerCryptoAlgorithm);
        descriptions.add("clientToServerMACAlgorithm=" + ci.clientToServerMACAlgorithm);
        descriptions.add("keyExchangeAlgorithm=" + ci.keyExchangeAlgorithm);
        descriptions.add("keyExchangeCounter=" + ci.keyExchangeCounter);
        descriptions.add("serverHostKeyAlgorithm=" + ci.serverHostKeyAlgorithm);
        descriptions.add("serverToClientCryptoAlgorithm=" + ci.serverToClientCryptoAlgorithm);
        descriptions.add("serverToClientMACAlgorithm=" + ci.serverToClientMACAlgorithm);
        return descriptions.toString();
    }

    /**
     * Get a string representation of a string array.
     */
    static String arrayToString(final String[] array) {
        // Produces text such as "[password, publickey]"; a null array throws NullPointerException.
        return Arrays.asList(array).toString();
    }

    @Override
    @SneakyThrows
    public Socket createSocket() {
        // Each call reads the current properties and opens a new connection; nothing is cached
        // between calls.
        final Properties properties = ConnectionSettings.getProperties();
        final String host = getRequiredProperty(HOST_PROPERTY, properties);
        // Checked on its own first so that a missing port reports "sshPort must be set". Without
        // it, parseInt(null) would report "Port must be a number".
        getRequiredProperty(PORT_PROPERTY, properties);

        int intPort;
        try {
            // "22" gives 22, while "22a" or "" gives "Port must be a number". The port range is
            // not checked here.
            intPort = Integer.parseInt(properties.getProperty(PORT_PROPERTY));
        } catch (final NumberFormatException nfe) {
            throw new IllegalArgumentException("Port must be a number");
        }

        final String username = getRequiredProperty(USERNAME_PROPERTY, properties);

        final String authType = getRequiredProperty(AUTH_TYPE_PROPERTY, properties);


        final String knownHostsFile = getRequiredProperty(KNOWN_HOSTS_FILE_PROPERTY, properties);
        // Only existence is checked here. KnownHostsVerifier later fails if the file cannot be
        // read or is not a regular file.
        if (!new File(knownHostsFile).exists()) {
            throw new IllegalArgumentException("The known hosts file " + knownHostsFile + " does not exist or is not readable.");
        }

        String password = null;

        // getRequiredProperty already guarantees the value is non-null. Anything other than
        // exactly "password" or "key" is rejected before any network work.
        if (!AUTH_PASSWORD.equals(properties.getProperty(AUTH_TYPE_PROPERTY))
                && !AUTH_KEY.equals(properties.getProperty(AUTH_TYPE_PROPERTY))) {
            throw new IllegalArgumentException("sshAuthType must be set to " + AUTH_KEY + " or " + AUTH_PASSWORD);
        }


        String privateKeyFile = null;
        String keyPassphrase = null;
        if (AUTH_PASSWORD.equals(properties.getProperty(AUTH_TYPE_PROPERTY))) {
            password = getRequiredProperty(PASSWORD_PROPERTY, properties);
        } else {
            privateKeyFile = getRequiredProperty(PRIVATE_KEY_FILE_PROPERTY, properties);
            // A missing passphrase becomes the empty string, which is passed as is to
            // authenticateWithPublicKey.
            keyPassphrase = properties.getProperty(KEY_PASSPHRASE_PROPERTY, "");
        }


        // Declared outside the try so the final catch can close it, whichever step after
        // construction fails.
        SshConnection conn = null;
        try {

            conn = new SshConnection(host, intPort);
            ch.ethz.ssh2.ConnectionInfo info;

            try {
                // The same 10000 ms is passed as both timeouts to connect and then as the socket
                // read timeout. setSocketTimeout must follow connect, because the transport
                // manager exists only after it.
                final int timeout = 10000;
                info = conn.connect(new KnownHostsVerifier(knownHostsFile), timeout, timeout);
                conn.setSocketTimeout(timeout);



            } catch (final HostKeyVerificationException hve) {
                // Something is wrong with the server's host key
                throw hve;


            } catch (final IOException ioe) {
                // For certain problems the library throws an IOException with
                // the HostKeyVerificationException as the cause.
                final Throwable rootCause = SqlExceptionUtils.getRootCause(ioe);
                // KnownHostsVerifier wraps its own HostKeyVerificationException in a plain
                // IOException. The root cause is checked so that the original, with its key and
                // status, reaches the caller.
                if (rootCause instanceof HostKeyVerificationException) {
                    throw (HostKeyVerificationException) rootCause;
                }
                
                log.info("Failed to connect to " + host + ":" + intPort + " - " + ioe.getMessage(), ioe);
                // Other connect failures are logged with their stack trace and rethrown with a
                // localized message. The original exception is not attached as the cause.
                throw new IOException(Messages.format("err.sshconnfailed", host, intPort) + " - " + ioe.getMessage());
            }

            if (log.isDebugEnabled()) {
                log.debug("ssh details " + describeConnectionInfo(info));
            }

            // authType was validated earlier, so the else branch means key authentication with a
            // non-null privateKeyFile.
            if (AUTH_PASSWORD.equals(authType)) {
                // Password-based authentication
                boolean authSuccess;
                // password is non-null here, because getRequiredProperty supplied it for this auth
                // type.
                if (conn.isAuthMethodAvailable(username, AUTH_PASSWORD)) {
                    try {
                        authSuccess = conn.authenticateWithPassword(username, password);
                    } catch (final IOException e) {
                        throw new IOException("Unexpected error during ssh password authentication - " + e.getMessage());
                    }
                } else {
                    // Some servers use a keyboard-interactive auth setup which resembles
                    // password-based auth to the user - try using this method to auth.
                    if (conn.isAuthMethodAvailable(username, AUTH_KEYBOARD_INTERACTIVE)) {
                        // Stays empty unless the prompter appends to it, which it does only when
                        // it refuses the server's prompts.
                        final StringBuilder failureMarker = new StringBuilder();
                        try {
                            authSuccess = conn.authenticateWithKeyboardInteractive(username, new KeyboardInteractivePrompter(this, password, failureMarker, host));
                        } catch (final IOException e) {
                            // A non-empty marker means the IOException is the prompter's own
                            // "password auth not supported" error, which is rethrown as is.
                            // Otherwise the library's failure is wrapped with a generic message.
                            if (failureMarker.length() > 0) {
                                throw e;
                            }
                            log.debug(e);
                            throw new IOException("Unexpected error during ssh password keyboard interactive authentication - " + e.getMessage());
                        }
                    } else {
                        throw new IOException(Messages.format("err.sshpasswordauthnotsupported", host));
                    }
                }

                // false means the server rejected the credentials without an exception. The
                // remaining methods are logged to show what the server would still accept.
                if (!authSuccess) {
                    log.debug("Password-based auth failed. Remaining methods are " + arrayToString(conn.getRemainingAuthMethods(username)));
                    throw new IOException(Messages.getString("err.sshinvalidusernamepass"));
                }
            } else {
                // Key-based authentication
                if (conn.isAuthMethodAvailable(username, AUTH_PUBLICKEY)) {
                    boolean authSuccess;
                    try {
                        authSuccess = conn.authenticateWithPublicKey(username, new File(privateKeyFile), keyPassphrase);
                    } catch (final IOException e) {
                        throw new IOException(Messages.getString("err.sshkeyunexpectederror") + " - " + e.getMessage());
                    }

                    if (!authSuccess) {
                        log.debug("Key-based auth failed. Remaining methods are " + arrayToString(conn.getRemainingAuthMethods(username)));
                        throw new IOException(Messages.format("err.sshkeynotaccepted", host));
                    }
                } else {
                    // SSH key-based authentication not supported by the ssh server
                    throw new IOException(Messages.format("err.sshkeyauthnotsupported", host));
                }
            }

            // Checked after the single authentication call, so a server that demands further steps
            // is refused.
            if (!conn.isAuthenticationComplete()) {
                // Only a single authentication step is supported.
                throw new IOException("Failed to authenticate, the server requires multiple authentication steps, but currently only single step is supported.");
            }

            // From here on the connection stays open and belongs to the returned socket.
            return new TunnelSocket(conn);
        } catch (final IOException | RuntimeException e) {
            // Runs for every checked or unchecked failure, including host key errors, before
            // rethrowing, so no partly built session is left open. conn is still null if the
            // SshConnection constructor itself failed.
            closeQuietly(conn);
            throw e;
        }
    }

    /**
     * Close errors are swallowed so they cannot replace the exception being rethrown.
     */
    private static void closeQuietly(final Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (final Exception e) {
                // No action
            }
        }
    }

    /**
     * Gets a required property from the specified properties object.
     * @param name The name of the property to get.
     *
     * @param p The properties to read from.
     * @return The required property, if it can be found.
     * @throws IllegalArgumentException Thrown if the property does not exist (or is null).
     */
    private static String getRequiredProperty(final String name, final Properties p) {
        // An empty value counts as set; only an absent property is rejected. Defaults held by the
        // Properties object are also consulted.
        final String result = p.getProperty(name);

        if (result == null) {
            throw new IllegalArgumentException(name + " must be set");
        }

        return result;
    }

    @Override
    public Socket createSocket(final String host, final int port) {
        throw new RuntimeException("NYI");
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) {
        throw new RuntimeException("NYI");
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) {
        throw new RuntimeException("NYI");
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) {

        throw new RuntimeException("NYI");
    }

}

package unnamed;

/**
 * Contains the connection details of the database server and, when SSH is used, of the SSH server
 * that tunnels to it.
 */
public final class ConnectionProfile {

    /**
     * The database host.
     */
    public String host;

    /**
     * The database port number.
     */
    public int port;

    /**
     * The database user.
     */
    public String user;

    /**
     * The database password.
     */
    public char[] password;

    /**
     * Indicates whether the connection goes through the SSH tunnel.
     */
    public boolean useSsh = false;

    /**
     * The SSH host.
     */
    public String sshHost = "";

    /**
     * The SSH port.
     */
    public int sshPort = 22;

    /**
     * The SSH user.
     */
    public String sshUsername = "";

    /**
     * These have no getter that checks useSsh, unlike host and port.
     */
    public String sshKeyFile = "";
    public final SslSettings ssl = new SslSettings();
    public char[] sshPassword = new char[0];
    public char[] sshKeyPassphrase = new char[0];

    /**
     * Used to identify the SSH authentication type.
     */
    AuthType sshAuthType = AuthType.PASSWORD;

    public ConnectionProfile() {
    }

    /**
     * Stores the database details only. useSsh stays false, so getHost and getPort return these
     * values until an apply method runs. The password array is kept by reference, not copied.
     */
    public ConnectionProfile( String host, int port, String user, char[] password ) {
        // Database server
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        useSsh = false;
    }

    private SslSettings getSsl() {
        return ssl;
    }

    /**
     * Fills the SSL settings in place; the mode is always set to 1.
     */
    public final void setSsl(String key, String cert, String ca) {
        ssl.keyFile = key;
        ssl.certFile = cert;
        ssl.mode = 1;
        ssl.caFile = ca;
    }

    /**
     * Switching to password authentication clears the key path and passphrase, so no key details
     * remain from an earlier key setup.
     */
    private void applyPasswordAuth( String host, int port, String user, char[] password ) {
        useSsh = true;
        this.sshHost = host;
        this.sshPort = port;
        this.sshUsername = user;
        setSshAuthType( AuthType.PASSWORD );
        this.sshPassword = password;
        sshKeyFile = "";
        sshKeyPassphrase = new char[0];
    }

    /**
     * The key counterpart: clears the password and stores the key path and passphrase in its
     * place.
     */
    private void applyKeyAuth( String host, int port, String user, String keyFile, char[] passphrase ) {
        useSsh = true;
        this.sshHost = host;
        this.sshPort = port;
        this.sshUsername = user;
        setSshAuthType( AuthType.KEY );
        sshPassword = new char[0];
        this.sshKeyFile = keyFile;
        this.sshKeyPassphrase = passphrase;
    }

    /**
     * Returns the SSH host if SSH is used, the database host if not.
     *
     * @return the host.
     */
    private String getHost() {
        // All or nothing: once SSH is used, the SSH host is returned even if it is still empty.
        if ( useSsh ) {
            return sshHost;
        }
        return host;
    }

    /**
     * Returns the SSH port if SSH is used, the database port if not.
     *
     * @return the port.
     */
    private int getPort() {
        if ( useSsh ) {
            return sshPort;
        }
        return port;
    }

    private AuthType getSshAuthType() {
        return sshAuthType;
    }

    /**
     * Set the SSH AuthType.
     *
     * @param authType the authentication type; may not be null.
     */
    public final void setSshAuthType( AuthType authType ) {
        // Null is rejected, so sshAuthType always holds a value; the field starts as PASSWORD.
        if ( authType != null ) {
            this.sshAuthType = authType;
        } else {
            throw new IllegalArgumentException( "AuthType may not be null" );
        }
    }

    /**
     * Builds a new String from the array on each call.
     */
    private String getSshPasswordString() {
        return new String( sshPassword );
    }

    private void setSshPassword( char[] password ) {
        this.sshPassword = password;
    }

    private String getSshKeyFile() {
        return sshKeyFile;
    }

    private void setSshKeyFile( String keyFile ) {
        this.sshKeyFile = keyFile;
    }

    private String getSshKeyPassphraseString() {
        return new String( sshKeyPassphrase );
    }

    private void setSshKeyPassphrase( char[] passphrase ) {
        this.sshKeyPassphrase = passphrase;
    }
}

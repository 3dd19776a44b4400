package unnamed;

/**
 * Contains connection details with defaults, which the user may override.
 */
public final class ConnectionProfile {

    /**
     * The default host.
     */
    public String defaultHost;

    /**
     * The default port number.
     */
    public int defaultPort;

    /**
     * The default user.
     */
    public String defaultUser;

    /**
     * The default password.
     */
    public char[] defaultPassword;

    /**
     * Indicates whether the user is overriding the defaults.
     */
    public boolean overridden = false;

    /**
     * The host override.
     */
    public String host = "";

    /**
     * The port override.
     */
    public int port = 22;

    /**
     * The user override.
     */
    public String user = "";

    /**
     * These have no default counterparts and have no getter that checks overridden, unlike host
     * and port.
     */
    public String keyPath = "";
    public final SslSettings ssl = new SslSettings();
    public char[] password = new char[0];
    public char[] passphrase = new char[0];

    /**
     * Used to identify the authentication type.
     */
    AuthType authType = AuthType.PASSWORD;

    public ConnectionProfile() {
    }

    /**
     * Stores the defaults only. Overridden stays false, so getHost and getPort return these values
     * until an apply method runs. The password array is kept by reference, not copied.
     */
    public ConnectionProfile( String defaultHost, int defaultPort, String defaultUser, char[] defaultPassword ) {
        //Defaults
        this.defaultHost = defaultHost;
        this.defaultPort = defaultPort;
        this.defaultUser = defaultUser;
        this.defaultPassword = defaultPassword;
        overridden = false;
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
        overridden = true;
        this.host = host;
        this.port = port;
        this.user = user;
        setAuthType( AuthType.PASSWORD );
        this.password = password;
        keyPath = "";
        passphrase = new char[0];
    }

    /**
     * The key counterpart: clears the password and stores the key path and passphrase in its
     * place.
     */
    private void applyKeyAuth( String host, int port, String user, String keyPath, char[] passphrase ) {
        overridden = true;
        this.host = host;
        this.port = port;
        this.user = user;
        setAuthType( AuthType.KEY );
        password = new char[0];
        this.keyPath = keyPath;
        this.passphrase = passphrase;
    }

    /**
     * Returns the host override if overridden,  default if not.
     *
     * @return the host.
     */
    private String getHost() {
        // The override is all or nothing: once overridden, the override host is returned even if
        // it is still empty.
        if ( overridden ) {
            return host;
        }
        return defaultHost;
    }

    /**
     * Returns the port override if overridden,  default if not.
     *
     * @return the port.
     */
    private int getPort() {
        if ( overridden ) {
            return port;
        }
        return defaultPort;
    }

    private AuthType getAuthType() {
        return authType;
    }

    /**
     * Set the AuthType.
     *
     * @param authType the authentication type; may not be null.
     */
    public final void setAuthType( AuthType authType ) {
        // Null is rejected, so authType always holds a value; the field starts as PASSWORD.
        if ( authType != null ) {
            this.authType = authType;
        } else {
            throw new IllegalArgumentException( "AuthType may not be null" );
        }
    }

    /**
     * Builds a new String from the array on each call.
     */
    private String getPasswordString() {
        return new String( password );
    }

    private void setPassword( char[] password ) {
        this.password = password;
    }

    private String getKeyPath() {
        return keyPath;
    }

    private void setKeyPath( String keyPath ) {
        this.keyPath = keyPath;
    }

    private String getPassphraseString() {
        return new String( passphrase );
    }

    private void setPassphrase( char[] passphrase ) {
        this.passphrase = passphrase;
    }
}

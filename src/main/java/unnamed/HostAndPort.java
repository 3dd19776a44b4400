package unnamed;

/**
 * Host and port of a client thread, as split from the process list's Host column.
 */
final class HostAndPort {
    public final String host;
    public final int port;

    HostAndPort(String host, int port) {
        this.host = host;
        this.port = port;
    }
}

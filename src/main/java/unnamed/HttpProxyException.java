package unnamed;

import java.io.IOException;

public final class HttpProxyException extends IOException {
    private static final long serialVersionUID = 2241537397104426186L;
    private String host;
    private int port;

    public HttpProxyException(String host, int port) {
        // The port comes before the host, e.g. "HTTP Proxy Error (8080 proxy)".
        super("HTTP Proxy Error (" + port + " " + host + ")");
        this.host = host;
        this.port = port;
    }
}

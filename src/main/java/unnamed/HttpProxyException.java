package unnamed;

import java.io.IOException;

public final class HttpProxyException extends IOException {
    private static final long serialVersionUID = 2241537397104426186L;
    private String httpResponse;
    private int httpErrorCode;

    public HttpProxyException(String httpResponse, int httpErrorCode) {
        // The error code comes before the response text, e.g. "HTTP Proxy Error (403 Forbidden)".
        super("HTTP Proxy Error (" + httpErrorCode + " " + httpResponse + ")");
        this.httpResponse = httpResponse;
        this.httpErrorCode = httpErrorCode;
    }
}

package unnamed;

import java.io.IOException;

/**
 * A reply of a web service that is not the expected JSON.
 */
public class RpcException extends IOException {
    public RpcException(String message) {
        super(message);
    }
}

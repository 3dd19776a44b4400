package unnamed;

import java.io.IOException;

/**
 * Thrown when the server sends an unexpected packet.
 *
 */
public final class UnexpectedPacketException
        extends IOException {
    /**
     * Creates the exception without a message.
     */
    public UnexpectedPacketException() {
    }

    /**
     * Instantiates the exception with the given message.
     *
     * @param message The message of the exception.
     */
    private UnexpectedPacketException(String message) {
        super(message);
    }

    /**
     * Instantiates the exception for the given packet type.
     *
     * @param packetType The packet type of the unexpected packet received.
     */
    public UnexpectedPacketException(int packetType) {
        super(String.format("The SFTP server sent an unexpected packet type (%d)", packetType));
    }
}

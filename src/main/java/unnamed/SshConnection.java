/*
 * Extends the SSH library's Connection so the socket read timeout can be changed after connecting.
 * It reaches the transport manager through FieldAccessor. SshSocketFactory builds it and hands it
 * to a TunnelSocket once authentication succeeds.
 */
package unnamed;

import ch.ethz.ssh2.Connection;

import java.net.SocketException;

import org.apache.log4j.Logger;

/**
 * An ssh connection.
 * @see SshSocketFactory
 */
public final class SshConnection extends Connection {

    private final Logger log = Logger.getLogger(getClass());

    public SshConnection(final String hostname, final int port) {
        super(hostname, port);
    }


    /**
     * Must be called after connect; before that, the "tm" field read from the Connection
     * superclass is null and the call throws IllegalArgumentException. An IOException from the
     * transport is turned into a SocketException with the original as its cause.
     */
    public final void setSocketTimeout(final int sotimeout) throws SocketException {
        final FieldAccessor tmAccessor = new FieldAccessor(this, "tm");
        final ch.ethz.ssh2.transport.ClientTransportManager tm = (ch.ethz.ssh2.transport.ClientTransportManager) tmAccessor.getValue();
        if (tm == null) {
            throw new IllegalArgumentException("The transport manager is not yet created.");
        }

        try {
            tm.setSoTimeout(sotimeout);
        } catch (final java.io.IOException e) {
            final SocketException se = new SocketException(e.getMessage());
            se.initCause(e);
            throw se;
        }
    }
}

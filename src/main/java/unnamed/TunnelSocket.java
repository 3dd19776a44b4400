package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import org.apache.log4j.Logger;

/**
 * A <code>Socket</code> which builds an SSH tunnel between the local
 * host (the machine this JVM is running on) and a remote host,
 * forwarding all input/output meant for the remote host over that tunnel.
 */
public final class TunnelSocket extends Socket {

/**
 * Stash a <code>SshConnection</code> until it's called for, i.e. when
 * someone calls connect on this <code>Socket</code>.
 *
 * @param session the SSH tunnel to initialise with.
 */
public TunnelSocket (final SshConnection session) {
   // No tunnel exists until connect runs. The streams need the channel it creates.
   this.session = session;
}

/**
 * Creates an SSH tunnel to the host name and port of the target
 * address, and associates that tunnel with this socket.
 * 
 */
@Override
public final void connect (final SocketAddress tgt, final int tMillis) throws IOException {
   // tgt must be an InetSocketAddress, or this cast throws ClassCastException.
   final String tgtHost = ((InetSocketAddress) tgt).getHostString ();
   final int tgtPort = ((InetSocketAddress) tgt).getPort ();

   try {
      this.channel = this.session.createLocalStreamForwarder (
         tgtHost, tgtPort);
   }
   catch (final IOException ioe) {
      // As with any Socket, a failed connect closes it, and with it the SSH session.
      this.close ();
      // When the server refuses port forwarding, an extra explanation is added. Both branches keep
      // the original message text.
      if (ioe.getMessage () != null && ioe.getMessage ().contains ("SSH_OPEN_ADMINISTRATIVELY_PROHIBITED")) {
         throw new IOException (Messages.format ("err.sshtunnelfailed", tgtHost, tgtPort) + " " +
            Messages.getString ("err.sshtunnelfailed.prohibited") + " - " + ioe.getMessage ());
      }
      else {
         throw new IOException (Messages.format ("err.sshtunnelfailed", tgtHost, tgtPort) +
            " - " + ioe.getMessage ());
      }
   }
}

/**
 * Closes the tunnel channel and then the SSH session this
 * <code>TunnelSocket</code> is using.
 * @throws IOException if closing the SSH connection fails.
 */
@Override
public final synchronized void close () throws IOException {
   // A second close does nothing. Because the method is synchronized, concurrent callers close the
   // channel and the session only once.
   if (this.closed) {
      return;
   }

   this.closed = true;

   try {
      // The channel exists only after a successful connect.
      if (this.channel != null) {
         this.channel.close ();
      }
   }
   finally {
      // The session is closed even if closing the channel throws.
      this.session.close ();
   }
}

/**
 * {@inheritDoc}
 */
@Override
public final InputStream getInputStream () throws IOException {
   // The streams belong to the tunnel channel, so they exist only after connect.
   return this.channel.getInputStream ();
}

/**
 * {@inheritDoc}
 */
@Override
public final OutputStream getOutputStream () throws IOException {
   return this.channel.getOutputStream ();
}

/**
 * {@inheritDoc}
 */
@Override
public final boolean isClosed () {
   // Reports only this object's flag, not the state of the base Socket.
   return this.closed;
}

@Override
public final boolean isConnected () {
   return this.channel != null && !this.closed;
}

/**
 * Logs a warning and returns <code>getSoTimeout</code> of the underlying socket.
 */
@Override
public final synchronized int getSoTimeout () throws SocketException {
   // Reads the base Socket's value. The setters below never change it, because they act on the SSH
   // session instead.
   this.log.warn ("getSoTimeout() called, broken?");
   return super.getSoTimeout ();
}

/**
 * Logs a warning and returns <code>getTcpNoDelay</code> of the underlying socket.
 */
@Override
public final boolean getTcpNoDelay () throws SocketException {
   this.log.warn ("getTcpNoDelay() called, broken?");
   return super.getTcpNoDelay ();
}

/**
 * Sets a socket read timeout on the SSH session.
 * 
 * @param timeout the amount of time, in milliseconds, with which to initialise
 * this socket's "Socket Option: Timeout".
 */
@Override
public final synchronized void setSoTimeout (final int timeout) throws SocketException {
   try {
      // SocketException is an IOException, so it is caught first and rethrown unchanged. Other
      // IOExceptions are wrapped, because this override may only throw SocketException.
      this.session.setSocketTimeout (timeout);
   }
   catch (final SocketException se) {
      throw se;
   }
   catch (final IOException ioe) {
      throw new SocketException (ioe.getMessage ());
   }
}

/**
 * Sets TCP no delay on the SSH session.
 * 
 * @param enabled <code>true</code> to enable TCP no delay, and <code>
 * false</code> to disable it.
 */
@Override
public final void setTcpNoDelay (final boolean enabled) throws SocketException {
   try {
      this.session.setTCPNoDelay (enabled);
   }
   catch (final SocketException se) {
      throw se;
   }
   catch (final IOException ioe) {
      throw new SocketException (ioe.getMessage ());
   }
}

private final Logger log = Logger.getLogger (getClass ());
private SshConnection session;
private ch.ethz.ssh2.LocalStreamForwarder channel;
private boolean closed = false;

}

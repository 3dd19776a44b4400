/*
 * Runs the server side of a connection on one socket.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

public final class SocketConnection extends ch.ethz.ssh2.transport.TransportManager {
	private final Socket socket;

	public SocketConnection(Socket socket) {
		this.socket = socket;
	}

	@Override
	public final void close(Throwable error, boolean fatal) {
		close(socket, error, fatal);
	}

	/**
	 * The order matters: the version hello is exchanged over the raw socket streams first, and
	 * only then are the same streams wrapped in packet framing. The receiver starts before the key
	 * exchange is initiated, so incoming packets are already being read when it begins.
	 * receiveLoop then blocks for the rest of the session.
	 */
	public final void serve(ch.ethz.ssh2.server.ServerConnectionState runContext) throws IOException {
		runContext.csh = ch.ethz.ssh2.transport.ClientServerHello.serverHello(runContext.softwareversion, socket.getInputStream(), socket.getOutputStream());

		PacketCipherStream packetTransport = new PacketCipherStream(socket.getInputStream(), socket.getOutputStream(), runContext.generator);
		 
		ch.ethz.ssh2.transport.KexManager kexManager = new ch.ethz.ssh2.transport.ServerKexManager(runContext);		

		init(packetTransport, kexManager);
		startReceiver();
		

		kexManager.initiateKEX(runContext.next_cryptoWishList, null, runContext.next_dsa_key, runContext.next_rsa_key); 
		
		receiveLoop();
	}
}

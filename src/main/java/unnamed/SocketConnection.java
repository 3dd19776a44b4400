package unnamed;

import java.io.IOException;
import java.net.Socket;

public final class SocketConnection extends TransportConnection {
	private final Socket socket;

	public SocketConnection(Socket socket) {
		this.socket = socket;
	}

	@Override
	public final void handleError(Throwable error, boolean fatal) {
		closeOnError(socket, error, fatal);
	}

	public final void serve(ServerConfig runContext) throws IOException {
		// Version strings are exchanged on the raw socket streams before any binary packet is
		// framed.
		runContext.handshake = Handshake.exchange(runContext.identification, socket.getInputStream(), socket.getOutputStream(), false);

		PacketCipherStream packetTransport = new PacketCipherStream(socket.getInputStream(), socket.getOutputStream(), runContext.random);
		 
		KeyExchangeHandler connPM = new ServerKeyExchangeHandler(runContext);		

		// The packet layer and handler are started before key exchange begins, and receiving runs
		// on this thread last.
		super.start(packetTransport, connPM);
		

		connPM.initiate(runContext.preferences, null, runContext.hostKey, runContext.altHostKey); 
		
		receiveLoop();
	}
}

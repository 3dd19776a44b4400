package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class PortForwarder {
	private int port;
	private String host;
	private ch.ethz.ssh2.channel.LocalAcceptThread worker;
	private ch.ethz.ssh2.channel.ChannelManager client;
	private static int FLAG_1 = 1; // 0x1
	private static int FLAG_2 = 2; // 0x2
	private static int FLAG_4 = 4; // 0x4
	private static int FLAG_8 = 8; // 0x8
	private static int FLAG_8_ALT = 8; // 0x8
	private static int FLAG_16 = 16; // 0x10
	private static int FLAG_32 = 32; // 0x20
	private static int FLAG_64 = 64; // 0x40
	private static int FLAG_128 = 128; // 0x80
	private static int FLAG_256 = 256; // 0x100
	private static int FLAG_512 = 512; // 0x200
	private static int FLAG_1024 = 1024; // 0x400
	private static int FLAG_2048 = 2048; // 0x800
	private static int FLAG_4096 = 4096; // 0x1000
	private static int FLAG_8192 = 8192; // 0x2000
	private static int FLAG_16384 = 16384; // 0x4000
	private static int FLAG_32768 = 32768; // 0x8000
	private static int FLAG_MIN_INT = -2147483648; // 0x80000000

	public PortForwarder(ch.ethz.ssh2.channel.ChannelManager client, int localPort, String host, int port) throws IOException {
		this.client = client;
		this.host = host;
		this.port = port;
		this.worker = new ch.ethz.ssh2.channel.LocalAcceptThread(client, localPort, host, port);
		this.worker.setDaemon(true);
		this.worker.start();
	}

	/**
	 * <p>Constructor for PortForwarder.</p>
	 *
	 * @param client the SSH client.
	 * @param localAddress the local address to listen on.
	 * @param host the remote host.
	 * @param port the remote port.
	 * @throws java.io.IOException if any.
	 */
	public PortForwarder(ch.ethz.ssh2.channel.ChannelManager client, InetSocketAddress localAddress, String host, int port) throws IOException {
		this.client = client;
		this.host = host;
		this.port = port;
		this.worker = new ch.ethz.ssh2.channel.LocalAcceptThread(client, localAddress, host, port);
		this.worker.setDaemon(true);
		this.worker.start();
	}

	/**
	 * <p>getLocalAddress.</p>
	 *
	 * @return a {@link java.net.InetSocketAddress} object.
	 */
	private InetSocketAddress getLocalAddress() {
		return (InetSocketAddress) this.worker.getServerSocket().getLocalSocketAddress();
	}

	/**
	 * <p>close.</p>
	 */
	private void close() {
		this.worker.stopWorking();
	}

	public PortForwarder() {
	}

}

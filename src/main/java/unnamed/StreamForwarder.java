package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public final class StreamForwarder {

	public ch.ethz.ssh2.channel.ChannelManager client;
	public ch.ethz.ssh2.channel.Channel channel;
	private static int FLAG_256 = 256; // 0x100
	private static int FLAG_128 = 128; // 0x80
	private static int FLAG_64 = 64; // 0x40
	private static int FLAG_32 = 32; // 0x20
	private static int FLAG_16 = 16; // 0x10
	private static int FLAG_8 = 8; // 0x8
	private static int FLAG_4 = 4; // 0x4
	private static int FLAG_2 = 2; // 0x2
	private static int FLAG_1 = 1; // 0x1
	private static int FLAG_2048 = 2048; // 0x800
	private static int FLAG_1024 = 1024; // 0x400
	private static int FLAG_512 = 512; // 0x200

	/**
	 * <p>Constructor for StreamForwarder.</p>
	 *
	 * @param client the SSH client.
	 * @param host the remote host.
	 * @param port the remote port.
	 * @throws java.io.IOException if any.
	 */
	public StreamForwarder(ch.ethz.ssh2.channel.ChannelManager client, String host, int port) throws IOException {
		this.client = client;
		this.channel = client.openDirectTCPIPChannel(host, port, InetAddress.getLocalHost().getHostAddress(), 0);
	}

	/**
	 * <p>getInputStream.</p>
	 *
	 * @return a {@link java.io.InputStream} object.
	 */
	private InputStream getInputStream() {
		return this.channel.getStdoutStream();
	}

	/**
	 * <p>getOutputStream.</p>
	 *
	 * @return a {@link java.io.OutputStream} object.
	 */
	private OutputStream getOutputStream() {
		return this.channel.getStdinStream();
	}

	/**
	 * <p>close.</p>
	 *
	 * @throws java.io.IOException if any.
	 */
	private void close() throws IOException {
		this.client.closeChannel(this.channel,
				"Closed due to user request.", true);
	}

	public StreamForwarder() {
	}

}

/*
 * Frames outgoing payloads into SSH binary packets and parses incoming ones, over cipher streams
 * that start with a null cipher and can be switched later. writePacket builds the header, pads to
 * the block size, writes through the output cipher, appends a MAC computed over the plaintext and
 * bumps the outbound sequence number. readPacket does the reverse: it reads the header, checks the
 * lengths, reads payload and padding, and verifies the MAC against the inbound sequence number.
 * readPayloadLength can peek at the header first, and headerRead hands that header over to the
 * next readPacket call.
 */
package unnamed;

import ch.ethz.ssh2.crypto.cipher.BlockCipher;
import ch.ethz.ssh2.crypto.cipher.CipherInputStream;
import ch.ethz.ssh2.crypto.cipher.CipherOutputStream;
import ch.ethz.ssh2.crypto.cipher.NullCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

public class PacketCipherStream extends ch.ethz.ssh2.transport.TransportConnection {
	final static ch.ethz.ssh2.log.Logger LOG = ch.ethz.ssh2.log.Logger.getLogger(PacketCipherStream.class);

	/** Seq. number of next inbound packet. */
	int inSequence = 0;

	CipherInputStream inputStream;
	CipherOutputStream outputStream;

	boolean encrypted = false;

	ch.ethz.ssh2.crypto.digest.MAC outMac;
	public byte[] outMacBytes;

	/**
	 * Padding alignment unit; the cipher setters raise it to at least 8.
	 */
	public int outBlockSize = 8;

	ch.ethz.ssh2.crypto.digest.MAC inMac;
	byte[] receivedMac;
	byte[] computedMac;
	private int outSequence = 0;

	private int inBlockSize = 8;

	/**
	 * Reused scratch buffers, sized for the largest value the one-byte padding_length can hold.
	 */
	private byte[] outPadding = new byte[256];

	private byte[] outHeader = new byte[5];

	final byte[] inPadding = new byte[256];

	final byte[] inHeader = new byte[5];
	/**
	 * Set by readPayloadLength so that readPacket reuses inHeader instead of reading another
	 * header.
	 */
	boolean headerRead = false;

	private ch.ethz.ssh2.transport.ClientServerHello hello;
	private SecureRandom random;

	public PacketCipherStream(InputStream input, OutputStream output, SecureRandom random) {
		super(input, output, random);
		this.inputStream = new CipherInputStream(new NullCipher(), input);
		this.outputStream = new CipherOutputStream(new NullCipher(), output);
		this.random = random;
	}

	public final void setInputCipher(BlockCipher cipher, ch.ethz.ssh2.crypto.digest.MAC mac) {
		inputStream.changeCipher(cipher);
		inMac = mac;

		// Both MAC buffers are null when no MAC is used, and readPacket then skips verification.
		receivedMac = mac != null ? new byte[mac.size()] : null;
		computedMac = mac != null ? new byte[mac.size()] : null;
		inBlockSize = cipher.getBlockSize();

		if (inBlockSize < 8) {
			inBlockSize = 8;
		}
	}

	private void setOutputCipher(BlockCipher out, ch.ethz.ssh2.crypto.digest.MAC outgoing) {
		// Once set, encrypted stays true; switching back to NullCipher does not clear it.
		if (!(out instanceof NullCipher)) {
			encrypted = true;
		}

		outputStream.changeCipher(out);
		this.outMac = outgoing;
		outMacBytes = outgoing != null ? new byte[outgoing.size()] : null;

		outBlockSize = out.getBlockSize();
		if (outBlockSize < 8) {
			outBlockSize = 8;
		}
	}

	public final void writePacket(byte[] message) throws IOException {
		writePacket(message, 0, message.length);
	}

	private void writeRange(byte[] data, int off, int len) throws IOException {
		writePacket(data, off, len);
	}

	/**
	 * Worst-case bytes added around a payload: the 5-byte header, at least 4 padding bytes, up to
	 * blockSize-1 alignment bytes, and the MAC.
	 */
	private int getOverhead() {
		return 9 + (outBlockSize - 1) + outMacBytes.length;
	}

	private void writePacket(byte[] message, int off, int len) throws IOException {
		int message_len = 0;
		int padding_len = 0;
		int remainder = 0;

		/*
		 * RFC 4253: uint32 packet_length byte padding_length byte[n1]
		 * payload; n1 = packet_length - padding_length - 1 byte[n2] random
		 * padding; n2 = padding_length byte[m] mac (Message Authentication
		 * Code - MAC); m = mac_length
		 */

		message_len = len + 5 + 4; 

		// The extra 4 forces at least 4 padding bytes. Example with len=10 and block size 8: 19 is
		// rounded up to 24, padding is 24-15=9, and packet_length is 20.
		remainder = message_len % outBlockSize;	

		if (remainder != 0) {
			message_len += outBlockSize - remainder;
		}

		// Enforces the 16-byte minimum for the length, padding and payload fields together.
		if (message_len < 16) {
			message_len = 16;
		}

		// get the number of random padding bytes

		padding_len = message_len - (len + 5);

		// Padding is random only after a real cipher has been set; before that it is zeros.
		if (encrypted) {
			// random padding
			for (int i = 0; i < padding_len; i += 4) {
				final int rndVal = random.nextInt();
				outPadding[i] = (byte) rndVal;
				outPadding[i + 1] = (byte) (rndVal >> 8);
				outPadding[i + 2] = (byte) (rndVal >> 16);
				outPadding[i + 3] = (byte) (rndVal >> 24);
			}
		} else {
			// not encrypted - zero padding
			for (int i = 0; i < padding_len; i++) {
				outPadding[i] = (byte) 0;
			}
		}

		// packet_length leaves out its own 4 bytes, so it covers the padding-length byte, the
		// payload and the padding.
		final int packetLength = message_len - 4;
		outHeader[0] = (byte) (packetLength >> 24);
		outHeader[1] = (byte) (packetLength >> 16);
		outHeader[2] = (byte) (packetLength >> 8);
		outHeader[3] = (byte) (packetLength);
		outHeader[4] = (byte) padding_len;

		outputStream.write(outHeader, 0, 5);

		outputStream.write(message, off, len);
		outputStream.write(outPadding, 0, padding_len);

		// The MAC covers the plaintext header, payload and padding under outSequence. writePlain
		// appends it without encrypting it.
		if (outMac != null) {
			outMac.initMac(outSequence);
			outMac.update(outHeader, 0, 5);
			outMac.update(message, off, len);
			outMac.update(outPadding, 0, padding_len);
			outMac.getMac(outMacBytes, 0);

			outputStream.writePlain(outMacBytes, 0, outMacBytes.length);
		}

		outputStream.flush();

		// Incremented after every packet, with or without a MAC, so both sides keep the same
		// count.
		outSequence++;
	}

	private int readPayloadLength() throws IOException {
		if (!headerRead) {
			inputStream.read(inHeader, 0, 5);
			headerRead = true;
		}

		// Decoded big-endian; the fifth header byte holds the padding length, read as 0..255.
		final int packetLength = ((inHeader[0] & 0xff) << 24) | ((inHeader[1] & 0xff) << 16) | ((inHeader[2] & 0xff) << 8) | (inHeader[3] & 0xff);
		final int padding_length = inHeader[4] & 0xff;

		// Packet lengths outside 12..35000 are rejected before any payload is read.
		if (packetLength > 35000 || packetLength < 12) {
			throw new IOException("Illegal packet size! (" + packetLength + ")");
		}

		final int payloadLength = packetLength - padding_length - 1;

		if (payloadLength < 0) {
			throw new IOException("Illegal padding_length in packet from remote (" + padding_length + ")");
		}

		return payloadLength;
	}

	private int readPacket(byte[] buffer) throws IOException {
		if (!headerRead) {
			inputStream.read(inHeader, 0, 5);
		} else {
			// The header was already read by readPayloadLength; clearing the flag makes the next
			// call read a fresh one.
			headerRead = false;
		}

		final int packetLength = ((inHeader[0] & 0xff) << 24) | ((inHeader[1] & 0xff) << 16) | ((inHeader[2] & 0xff) << 8) | (inHeader[3] & 0xff);

		final int padding_length = inHeader[4] & 0xff;

		if (packetLength > 35000 || packetLength < 12) {
			throw new IOException("Illegal packet size! (" + packetLength + ")");
		}

		final int payloadLength = packetLength - padding_length - 1;

		if (payloadLength < 0) {
			throw new IOException("Illegal padding_length in packet from remote (" + padding_length + ")");
		}

		if (payloadLength >= 35000) {
			throw new IOException("Receive buffer too small (" + 35000 + ", need " + payloadLength + ")");
		}

		// The caller's buffer must hold payloadLength bytes; padding goes into inPadding.
		inputStream.read(buffer, 0, payloadLength);
		inputStream.read(inPadding, 0, padding_length);

		if (inMac != null) {
			inputStream.readPlain(receivedMac, 0, receivedMac.length);

			inMac.initMac(inSequence);
			inMac.update(inHeader, 0, 5);
			inMac.update(buffer, 0, payloadLength);
			inMac.update(inPadding, 0, padding_length);
			inMac.getMac(computedMac, 0);

			// A mismatch in any byte throws, and inSequence is then left unchanged.
			for (int i = 0; i < receivedMac.length; i++) {
				if (receivedMac[i] != computedMac[i]) {
					throw new IOException("Remote sent corrupt MAC.");
				}
			}
		}

		// Incremented only after the packet has been read and, if there is a MAC, verified.
		inSequence++;

		return payloadLength;
	}
}

/*
 * Mutable holder for the state of one transport session: key-exchange results such as the shared
 * secret, session id and exchange hash, the active cipher streams, and each side's key-exchange
 * state, all kept in public fields.
 */
package unnamed;

import java.math.BigInteger;

public final class TransportContext {
	public int index = 0;

	public ch.ethz.ssh2.transport.MessageHandler transportListener;

	public ch.ethz.ssh2.transport.NegotiatedParameters kexAlgorithm;

	public BigInteger sharedSecret;

	public byte[] sessionId;

	public byte[] exchangeHash;

	public ch.ethz.ssh2.crypto.cipher.CipherInputStream inboundCipher;
	public ch.ethz.ssh2.crypto.cipher.CipherOutputStream outboundCipher;

	public PrefGroupLengths groupLengths;

	public ch.ethz.ssh2.ConnectionInfo connectionInfo;

	public ch.ethz.ssh2.transport.KexState clientKexState;
	public ch.ethz.ssh2.transport.KexState serverKexState;
}

package unnamed;

import java.math.BigInteger;

/**
 * Mutable per-connection transport state; client and server key exchange states are kept
 * separately.
 */
public final class TransportContext {
	public int index = 0;

	public TransportListener transportListener;

	public KexAlgorithm kexAlgorithm;

	public BigInteger sharedSecret;

	public byte[] sessionId;

	public byte[] exchangeHash;

	public InboundCipher inboundCipher;
	public OutboundCipher outboundCipher;

	public PrefGroupLengths hostKeyVerifier;

	public ConnectionDetails connectionInfo;

	public KexState clientKexState;
	public KexState serverKexState;
}

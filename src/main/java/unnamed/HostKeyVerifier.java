/*
 * Accepts or rejects a server's raw host key for a given host, port and key type.
 */
package unnamed;

public interface HostKeyVerifier {

  boolean verify(String host, int port, String keyType, byte[] hostKey);
}

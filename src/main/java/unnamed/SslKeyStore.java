/*
 * Holds an empty in-memory key store of the platform default type, which the setters fill with a
 * trusted CA entry and a client key with its certificate, and from which the create methods build
 * trust and key managers. Set the entries before creating the managers. @SneakyThrows lets checked
 * I/O and security exceptions leave these methods undeclared.
 */
package unnamed;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import lombok.SneakyThrows;

/**
 * In-memory key store built from PEM files: a CA certificate for the trust managers, a client
 * certificate with its PKCS#8 private key for the key managers.
 */
public final class SslKeyStore {
  /**
   * The key entry and KeyManagerFactory.init use this same empty password, so both must change
   * together.
   */
  private static final char[] PASSWORD = new char[0];
  private final KeyStore store;

  @SneakyThrows
  public SslKeyStore() {
    store = KeyStore.getInstance(KeyStore.getDefaultType());
    // Loading with null makes the store empty and usable; entries cannot be set before a load.
    store.load(null, null);
  }

  @SneakyThrows
  public void setCaCert(final String caFile) {
    store.setCertificateEntry("ca", readCert(caFile));
  }

  @SneakyThrows
  public void setCert(final String certFile, final String keyFile) {
    final String pem = new String(Files.readAllBytes(Paths.get(keyFile)), "US-ASCII");
    // Drops the BEGIN and END lines and all whitespace, leaving the Base64 body, which must be an
    // unencrypted PKCS#8 key.
    final String base64 = pem.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
    final PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64));
    PrivateKey key;
    try {
      // Tries RSA first and falls back to EC when the spec is not RSA; if EC also fails, its
      // exception propagates.
      key = KeyFactory.getInstance("RSA").generatePrivate(spec);
    } catch (final java.security.spec.InvalidKeySpecException e) {
      key = KeyFactory.getInstance("EC").generatePrivate(spec);
    }
    store.setKeyEntry("client", key, PASSWORD, new Certificate[] {readCert(certFile)});
  }

  @SneakyThrows
  public TrustManager[] createTrustManagers() {
    final TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    f.init(store);
    return f.getTrustManagers();
  }

  @SneakyThrows
  public KeyManager[] createKeyManagers() {
    final KeyManagerFactory f = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    f.init(store, PASSWORD);
    return f.getKeyManagers();
  }

  @SneakyThrows
  private static Certificate readCert(final String file) {
    try (FileInputStream in = new FileInputStream(file)) {
      // Reads the first certificate in the file; the stream is closed afterwards.
      return CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
  }
}

package unnamed;

/**
 * SSL settings of a connection: mode 0 = off, 1 = SSL with server verification, 2 = SSL trusting
 * any server certificate; keyFile = client key file, certFile = client certificate file, caFile =
 * CA file.
 */
public final class SslSettings {
  public int mode;
  public String keyFile = "";
  public String certFile = "";
  public String caFile = "";
}

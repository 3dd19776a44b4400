package unnamed;

/**
 * SSL settings of a connection: count 0 = off, 1 = SSL with server verification, 2 = SSL trusting
 * any server certificate; name = client key file, label = client certificate file, unit = CA file.
 */
public final class StatusEntry {
  public int count;
  public String name = "";
  public String label = "";
  public String unit = "";
}

/*
 * Keeps connection settings per thread, with properties, trust managers and key managers each in
 * its own ThreadLocal, so one thread's values stay invisible to others. DriverDataSource sets them
 * just before connecting and clears them afterwards, so code reading the getters during that
 * connect sees them.
 */
package unnamed;

import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

public final class ConnectionSettings {
  // put timeout, etc settings here:

  private static final ThreadLocal<Properties> properties = new ThreadLocal<>();
  private static final ThreadLocal<TrustManager[]> trustManagers = new ThreadLocal<>();
  private static final ThreadLocal<KeyManager[]> keyManagers = new ThreadLocal<>();

  public static void setProperties(final Properties properties) {
    ConnectionSettings.properties.set(properties);
  }

  /**
   * Removes all three values together; once removed, each getter returns null until set again on
   * this thread.
   */
  public static void clear() {
    properties.remove();
    trustManagers.remove();
    keyManagers.remove();
  }

  public static Properties getProperties() {
    return properties.get();
  }

  public static void setTrustManagers(final TrustManager[] trustManagers) {
    ConnectionSettings.trustManagers.set(trustManagers);
  }

  public static void setKeyManagers(final KeyManager[] keyManagers) {
    ConnectionSettings.keyManagers.set(keyManagers);
  }

  public static TrustManager[] getTrustManagers() {
    return trustManagers.get();
  }

  public static KeyManager[] getKeyManagers() {
    return keyManagers.get();
  }

}

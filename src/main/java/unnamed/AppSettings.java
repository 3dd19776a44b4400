/*
 * Reads and writes named application settings as strings persisted through ConfItem. Typed getters
 * and setters convert these strings to and from long, boolean and Locale, and fall back to fixed
 * defaults when a key has no stored value. All persistence goes through findValue, storeValue and
 * removeValue, which are static synchronized, so every ConfItem access they make is serialized on
 * the AppSettings class lock. Encrypted values pass through the shared AesCipher and are stored as
 * hex text.
 */
package unnamed;

import com.dorratec.jetprof.persist.app.ConfItem;

import java.util.HashMap;
import java.util.Locale;

/**
 * Application settings, some of which can be stored encrypted.
 */
public final class AppSettings {
  /**
   * Each constant is the ConfItem key under which one setting is stored, so changing a string
   * leaves values already saved under the old key unread.
   */
  private static final String selectedConnectionKey = "selected_connection_info_name";
  private static final String fileChooserDirKey = "file_chooser_dir";
  private static final String lastCheckKey = "last_check_for_update_time";
  private static final String licenseAgreedKey = "license_agreed";
  private static final String sampleIntervalKey = "default_sample_interval_millis";
  private static final String snapshotIntervalKey = "default_snapshot_interval_millis";
  private static final String slowQueryThresholdKey = "default_slow_query_threshold_millis";
  private static final String licenseAckRequiredKey = "license_ack_required";
  private static final String localeKey = "locale";
  private static final String retentionTimeframeKey = "data_retention_timeframe";
  private static final String freePlusKey = "free_plus";

  /** Cipher for encrypting/decrypting data. */
  private static AesCipher codec = new AesCipher();

  private static HashMap cache;

  private static boolean loaded;

  static {
    new HashMap();
  }

  private AppSettings() {}

  /**
   * Returns the raw stored string, or null when no ConfItem exists for the key, and every getter
   * below picks its default from that null.
   */
  private static synchronized String findValue(final String key) {
    final ConfItem item = ConfItem.find(key);
    return item != null ? item.value : null;
  }

  public static synchronized void storeValue(final String key, final String value) {
    ConfItem.merge(key, value);
  }

  /**
   * Removing a key that has no stored item does nothing, because of the null check.
   */
  private static synchronized void removeValue(final String key) {
    final ConfItem item = ConfItem.find(key);
    if (item != null) {
      item.delete();
    }
  }

  /**
   * Retrieves the value associated with <code>key</code>. If none is found,
   * returns <code>defaultValue</code>.
   */
  public static String getValueOrDefault(final String key, final String defaultValue) {
    final String found = findValue(key);
    return found == null ? defaultValue : found;
  }

  /**
   * Writes a string value, but encrypting it first.
   * 
   * @param key settings key
   * @param value plain value to encrypt and store
   */
  private static void putEncoded(final String key, final String value) {
    // Encryption yields bytes, so they are hex-encoded before being stored as text, and getDecoded
    // reverses the two steps in the opposite order.
    storeValue(key, HexConverter.toHex(codec.encryptString(value)));
  }

  private static String getDecoded(final String key) {
    final String stored = findValue(key);
    // When the key is absent, this returns null without calling the cipher.
    return stored == null ? null : codec.decryptToString(HexConverter.fromHex(stored));
  }

  /**
   * Unlike getDecoded, this falls back to defaultValue both when the key is absent and when
   * decryption yields null.
   */
  private static String getDecodedOrDefault(final String key, final String defaultValue) {
    String result = null;
    final String stored = findValue(key);
    if (stored != null) {
      result = codec.decryptToString(HexConverter.fromHex(stored));
    }
    if (result == null) {
      return defaultValue;
    } else {
      return result;
    }
  }

  private static String encodeValue(final String value) {
    return HexConverter.toHex(codec.encryptString(value));
  }

  private static String decodeValue(final String value) {
    return codec.decryptToString(HexConverter.fromHex(value));
  }

  /**
   * Stores the timestamp when last checked for an update.
   */
  public static void setLastCheckTime(final long lastCheckTime) {
    storeValue(lastCheckKey, String.valueOf(lastCheckTime));
  }

  /**
   * Retrieves the timestamp of when last checked for an update.
   */
  public static long getLastCheckTime() {
    // A stored value must parse as a long, or Long.parseLong throws NumberFormatException. An
    // absent key yields 0.
    return Long.parseLong(getValueOrDefault(lastCheckKey, "0"));
  }

  public static boolean isLicenseAgreed() {
    // Only the exact string 1 counts as true, so an absent key or any other value reads false.
    // isLicenseAckRequired and isFreePlus use the same encoding.
    return getValueOrDefault(licenseAgreedKey, "0").equals("1");
  }

  public static void setLicenseAgreed() {
    storeValue(licenseAgreedKey, "1");
  }

  public static boolean isLicenseAckRequired() {
    return getValueOrDefault(licenseAckRequiredKey, "0").equals("1");
  }

  public static void clearLicenseAckRequired() {
    // Writes 0 rather than removing the key, and isLicenseAckRequired reads that as false, just
    // like an absent key.
    storeValue(licenseAckRequiredKey, "0");
  }

  public static String getFileChooserDir() {
    return getValueOrDefault(fileChooserDirKey, ".");
  }

  public static void setFileChooserDir(final String fileChooserDir) {
    storeValue(fileChooserDirKey, fileChooserDir);
  }

  public static void setSampleIntervalMillis(final long sampleIntervalMillis) {
    storeValue(sampleIntervalKey, String.valueOf(sampleIntervalMillis));
  }

  public static void setSnapshotIntervalMillis(final long snapshotIntervalMillis) {
    storeValue(snapshotIntervalKey, String.valueOf(snapshotIntervalMillis));
  }

  public static void setSlowQueryThresholdMillis(final long slowQueryThresholdMillis) {
    storeValue(slowQueryThresholdKey, String.valueOf(slowQueryThresholdMillis));
  }

  public static long getSampleIntervalMillis() {
    // When nothing is stored, the defaults are 1000 ms for sampling, 5000 ms for snapshots and
    // 2000 ms for the slow-query threshold.
    return Long.parseLong(getValueOrDefault(sampleIntervalKey, "1000"));
  }

  public static long getSnapshotIntervalMillis() {
    return Long.parseLong(getValueOrDefault(snapshotIntervalKey, "5000"));
  }

  public static long getSlowQueryThresholdMillis() {
    return Long.parseLong(getValueOrDefault(slowQueryThresholdKey, "2000"));
  }

  public static void setSelectedConnectionInfoName(final String name) {
    storeValue(selectedConnectionKey, name);
  }

  public static String getSelectedConnectionInfoName() {
    return getValueOrDefault(selectedConnectionKey, "");
  }

  public static Locale getLocale(final boolean defaultIfEmpty) {
    // The value is stored as language_country, the format setLocale writes. With no stored value,
    // the result is null when defaultIfEmpty is false and falls back to en_US when it is true.
    String val = findValue(localeKey);
    if (val == null && defaultIfEmpty) {
      val = "en_US";
    }
    if (val != null) {
      // The -1 limit keeps trailing empty strings, so a value such as en_ splits into en and an
      // empty country rather than one element. A value with no underscore leaves only parts[0],
      // and reading parts[1] then throws.
      final String[] parts = val.split("_", -1);
      return new Locale(parts[0], parts[1]);
    } else {
      return null;
    }
  }

  public static void setLocale(final Locale locale) {
    // Joins language and country with an underscore, the format getLocale splits on. A locale with
    // an empty country produces a trailing underscore.
    storeValue(localeKey, locale.getLanguage() + "_" + locale.getCountry());
  }

  public static void setDataRetentionTimeframe(final long dataRetentionTimeframeMillis) {
    storeValue(retentionTimeframeKey, String.valueOf(dataRetentionTimeframeMillis));
  }

  public static long getDataRetentionTimeframe() {
    // The default of 86400000 ms equals 24 hours (24 × 60 × 60 × 1000).
    return Long.parseLong(getValueOrDefault(retentionTimeframeKey, "86400000"));
  }

  public static boolean isFreePlus() {
    return getValueOrDefault(freePlusKey, "0").equals("1");
  }

  public static void setFreePlus() {
    storeValue(freePlusKey, "1");
  }
}

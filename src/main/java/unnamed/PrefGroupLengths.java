package unnamed;

/**
 * Holds preferred, minimum and maximum group lengths.
 */
public final class PrefGroupLengths {

  /**
   * The minimum preferred group length allowed.
   */
  private static final int MIN_PREF_GROUP_LEN = 1024;
  /**
   * The maximum preferred group length allowed.
   */
  private static final int MAX_PREF_GROUP_LEN = 8192;

  /**
   * The preferred, minimum, and maximum group lengths.
   */
  public final int prefGroupLen;
  public final int minGroupLen;
  public final int maxGroupLen;

  public PrefGroupLengths() {
    // The byte cast picks the default overload; an int 0 would pick the range-checked constructor
    // and throw.
    this((byte) 0);
  }

  private PrefGroupLengths(int prefGroupLen) {
    // Accepts 1024 to 8192, both ends inclusive.
    if (prefGroupLen >= 1024 && prefGroupLen <= 8192) {
      this.prefGroupLen = prefGroupLen;
      this.minGroupLen = 0;
      this.maxGroupLen = 0;
    } else {
      throw new IllegalArgumentException("pref_group_len out of range!");
    }
  }

  /**
   * Creates the default group lengths.
   */
  private PrefGroupLengths(byte ignored) {
    // Defaults: minimum 1024, preferred 1024, maximum 4096.
    minGroupLen = 1024;
    this.prefGroupLen = 1024;
    this.maxGroupLen = 4096;
  }

  private int getMaxGroupLen() {
    return maxGroupLen;
  }

  private int getMinGroupLen() {
    return minGroupLen;
  }

  private int getPrefGroupLen() {
    return prefGroupLen;
  }

}

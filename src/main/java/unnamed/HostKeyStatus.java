package unnamed;

/**
 * Result of a failed server host key check.
 */
public enum HostKeyStatus {
    /**
     * Indicates that the server host key is not known.
     */
    NEW,
    /**
     * Indicates that the server host key differs from the known one.
     */
    CHANGED

}

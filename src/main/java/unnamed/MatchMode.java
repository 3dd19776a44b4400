package unnamed;

/**
 * Matching modes.
 */
public enum MatchMode {
    /**
     * Value to filter must contain filter value.
     */
    CONTAINS,
    /**
     * Value to filter must not contain filter value.
     */
    CONTAINS_NOT,
    /**
     * Value to filter must match filter value.
     */
    MATCHES,
    /**
     * Value to filter must not match filter value.
     */
    MATCHES_NOT,
}

/*
 * Five named states, from IDLE to CANCELED, with no behavior attached.
 */
package unnamed;

public enum ConnectionState {
    IDLE,
    STARTING,
    RUNNING,
    RECOVERING,
    CANCELED
}

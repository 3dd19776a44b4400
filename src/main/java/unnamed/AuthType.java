/*
 * Selects how an SSH tunnel logs in: with a private key file or with a password.
 */
package unnamed;

public enum AuthType {
    KEY, PASSWORD
}

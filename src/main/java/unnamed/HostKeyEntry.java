/*
 * Holds one known-hosts record: its host names, key algorithm and raw key bytes. Other classes
 * read the fields directly rather than through the private getters. matchesAnyHost decides when
 * two entries count as the same host.
 */
package unnamed;

public final class HostKeyEntry {

    public String[] hostnames;
    String algorithm;
    public byte[] key;

    public HostKeyEntry(final String[] hostnames, final String algorithm, final byte[] key) {
        this.hostnames = hostnames;
        this.algorithm = algorithm;
        this.key = key;
    }

    private String[] getHostnames() {
        return hostnames;
    }

    private String getAlgorithm() {
        return algorithm;
    }

    private byte[] getKey() {
        return key;
    }


    /**
     * Returns whether any one of the host names in this entry matches another entry.
     */
    public final boolean matchesAnyHost(final HostKeyEntry other) {
        // Compares every pair ignoring case; for example, {"hostA","db"} against {"DB"} returns
        // true. An empty array on either side gives false, and a null name throws
        // NullPointerException.
        for (final String name : hostnames) {
            for (final String otherName : other.hostnames) {
                if (name.equalsIgnoreCase(otherName)) {
                    return true;
                }
            }
        }
        return false;
    }
}

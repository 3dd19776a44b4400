/*
 * Parses a version string into integer parts and orders versions part by part. The constructor
 * drops everything from the first dash onward, strips characters other than digits and dots, and
 * splits on dots; the original text is kept for toString. Comparison checks the shared parts in
 * order, and if all of them match, the version with more parts is greater.
 */
package unnamed;

import java.util.ArrayList;

public final class VersionNumber implements Comparable {

    private String source;
    private final ArrayList parts = new ArrayList();

    public VersionNumber(String version) {
        source = version;
        // ignore any qualifier after a dash
        int dashIndex = version.indexOf('-');
        if (dashIndex != -1) {
            version = version.substring(0, dashIndex);
        }
        version = version.replaceAll("[^0-9.]", "");
        // Example: "v1.10-beta" becomes "1.10", giving parts [1, 10]. An empty part, as in "1..2",
        // makes parseInt throw NumberFormatException.
        for (String s : version.split("\\.")) {
            parts.add(Integer.parseInt(s));
        }
    }

    public final Integer getPart(int i) {
        return (Integer) parts.get(i);
    }

    private int getPartCount() {
        return parts.size();
    }

    public final int compareWith(String otherVersion) {
        VersionNumber other = new VersionNumber(otherVersion);
        return compareParts(other);
    }

    private int compareParts(VersionNumber other) {
        int minParts = Math.min(parts.size(), other.parts.size());
        int compared;
        for (int i = 0; i < minParts; i++) {
            if ((compared = compareInts(getPart(i), other.getPart(i))) != 0) {
                return compared;
            }
        }
        // Example: 1.2 against 1.2.0 gives -1, because the shared parts match and 1.2.0 has one
        // more part.
        return compareInts(parts.size(), other.parts.size());
    }

    private static int compareInts(int a, int b) {
        if (a > b) {
            return 1;
        } else if (a == b) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public final String toString() {
        return source;
    }

    @Override
    public final int compareTo(final Object o) {
        // The argument must be a VersionNumber, or the cast throws ClassCastException.
        return compareParts((VersionNumber) o);
    }
}

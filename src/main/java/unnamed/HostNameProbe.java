/*
 * Reports the local host name, cut at its first dot, as a one-element set, or an empty set if the
 * lookup fails.
 */
package unnamed;

import java.net.InetAddress;
import java.util.LinkedHashSet;

public final class HostNameProbe extends LogBase {
    /**
     * hostname - the current hostname of the machine, up to the first dot.
     */
    @Override
    public final LinkedHashSet getItems() {
        LinkedHashSet hostNames = new LinkedHashSet();
        try {
            InetAddress ia = InetAddress.getLocalHost();
            String hn = ia.getHostName();
            // A name starting with a dot (index 0) is kept whole; "host.lan" becomes "host".
            if (hn.indexOf('.') > 0) {
                hn = hn.substring(0, hn.indexOf('.'));
            }
            hostNames.add(hn);
        } catch (Exception e) {
            logError(e);
        }
        log(String.valueOf(hostNames));
        return hostNames;
    }
}

/*
 * Builds and caches the list of host keys for this machine. Each string from the host-name,
 * MAC-address and CPU collectors is MD5-hashed to hex and wrapped in a HostKey of kind 1, 2 or 3.
 * isKnown checks a key against that list using HostKey equality.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.log4j.Logger;

public final class SystemFingerprint {

    private static Logger log;

    static {
        Logger.getLogger("f");
    }

    private static void printAll(){
        // Runs each collector again and prints the raw strings before the hashed keys.
        System.out.println(collectOtherInfo());
        System.out.println(collectHostNames());
        System.out.println(collectCpuInfo());
        System.out.println(getAll());
    }

    static boolean isKnown(HostKey id){
        return getAll().contains(id);
    }

    private static ArrayList cache;

    public synchronized static ArrayList getAll() {
        if (cache == null) {
            ArrayList ids = new ArrayList();
            // cache is set before it is filled; the method is synchronized, so other callers wait
            // until the fill completes.
            cache = ids;
            // kinds: 1 host name, 2 MAC address, 3 cpu
            addEntries(ids, collectHostNames(), 1);
            addEntries(ids, collectOtherInfo(), 2);
            addEntries(ids, collectCpuInfo(), 3);
        }
        return cache;
    }

    private static void addEntries(ArrayList ids, LinkedHashSet entries, int entryType) {
        for (Iterator j = entries.iterator(); j.hasNext();) {
            String input = (String) j.next();
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // under another charset.
            String hashHex = HexConverter.md5Hex(input.getBytes());
            ids.add(new HostKey(entryType, hashHex));
        }
    }

    private static LinkedHashSet collectHostNames() {
        return new HostNameProbe().getItems();
    }
    private static LinkedHashSet collectCpuInfo() {
        return new CpuInfoCollector().getItems();
    }
    private static LinkedHashSet collectOtherInfo() {
        return new MacAddressCollector().getItems();
    }
}

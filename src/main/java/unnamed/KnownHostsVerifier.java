/*
 * Checks SSH server host keys against keys from two sources: entries added at runtime to the
 * static list through addKnownHost, and entries loaded from a known-hosts file at construction.
 * Both are fed into the library's KnownHosts, which does the lookup. An unknown or changed key
 * becomes a HostKeyVerificationException carrying the offered key. A caller can write that key
 * with saveKnownHost, and verifiers built from the file afterwards then accept it.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

/**
 * Verifies host keys of SSH servers.
 */
public final class KnownHostsVerifier implements ch.ethz.ssh2.ServerHostKeyVerifier {

    private final Logger log = Logger.getLogger(getClass());

    private ch.ethz.ssh2.KnownHosts verifier;

    /**
     * The file must exist, be readable and be a regular file; otherwise load throws an
     * IOException, which is passed out unchecked. Static-list entries are handed to the library
     * before the file's.
     */
    @SneakyThrows
    public KnownHostsVerifier(final String knownHostsPath) {
        final KnownHostsFile fileHosts = new KnownHostsFile();
        final File file = new File(knownHostsPath);
        fileHosts.load(file);

        verifier = new ch.ethz.ssh2.KnownHosts();
        for (final HostKeyEntry knownHost : (ArrayList<HostKeyEntry>) knownHosts.getEntries()) {
            verifier.addHostkey(knownHost.hostnames, knownHost.algorithm, knownHost.key);
        }
        for (final HostKeyEntry knownHost : (ArrayList<HostKeyEntry>) fileHosts.getEntries()) {
            verifier.addHostkey(knownHost.hostnames, knownHost.algorithm, knownHost.key);
        }
    }

    @Override
    @SneakyThrows
    public final boolean verifyServerHostKey(final String host, final int port, final String algorithm, final byte[] hostKey) {
        final HostKeyEntry keyToCheck = new HostKeyEntry(new String[] { host }, algorithm, hostKey);

        log.debug("Verifying " + host + ":" + port + ", " + algorithm + " " + HexConverter.toHex(hostKey));

        try {
            final int result = verifier.verifyHostkey(host, algorithm, hostKey);
            log.debug("Got " + result);
            switch (result) {
                case 0: // key is known
                    break;
                case 1: // host is not known
                    throw new HostKeyVerificationException(keyToCheck, HostKeyStatus.NEW);
                case 2: // key has changed
                    throw new HostKeyVerificationException(keyToCheck, HostKeyStatus.CHANGED);
                default:
                    throw new RuntimeException("Unexpected result " + result);
            }
        } catch (final IOException ioe) {
            throw new IOException("Unparseable ssh public key from server - " + ioe.getMessage(), ioe);
        }

        // Reached only when the library returns 0.
        return true;
    }

    /**
     * Loads the existing file, if there is one, so entries for other hosts survive. It then
     * replaces any entry sharing a host name with the new one and rewrites the whole file.
     */
    public static void saveKnownHost(final File knownHostsFile, final HostKeyEntry entry) throws IOException {
        final KnownHostsFile hosts = new KnownHostsFile();
        if (knownHostsFile.exists()) {
            hosts.load(knownHostsFile);
        }
        hosts.addEntry(entry);
        hosts.save(knownHostsFile);
    }

    /**
     * Shared by all verifier instances. Entries added here are copied into verifiers built
     * afterwards, not into ones already constructed.
     */
    private static KnownHostsFile knownHosts = new KnownHostsFile();

    /**
     * Clears the known hosts list, ready for new content.
     */
    private static void clearKnownHosts() {
        knownHosts.entries.clear();
    }

    public static void addKnownHost(final HostKeyEntry entry) {
        knownHosts.addEntry(entry);
    }

}

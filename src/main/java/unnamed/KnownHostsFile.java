package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import lombok.SneakyThrows;

public final class KnownHostsFile {

    final ArrayList entries = new ArrayList();

    /**
     * Loads a known hosts file with one "hosts algorithm key" entry per line.
     */
    @SneakyThrows
    public final void load(final File file) {
        // Fails before reading unless the path is an existing, readable regular file.
        if (!file.exists() || !file.canRead() || !file.isFile()) {
            throw new IOException("File " + file.getAbsolutePath() + " does not exist, is not readable or is not a file.");
        }

        final byte[] knownHostsData = FileUtils.readBytes(file.getAbsolutePath());
        // Decoded with the platform default charset.
        final String knownHostsDataAsText = new String(knownHostsData);
        final String[] lines = knownHostsDataAsText.split("\n");
        for (final String line : Arrays.asList(lines)) {
            // Blank lines are skipped; any other line without exactly three columns aborts the
            // whole load.
            if (line.length() > 0) {
                // A later line naming an already loaded host replaces the earlier entry.
                addEntry(parseEntry(line));
            }
        }
    }

    /**
     * Adds a file entry, overwriting existing entries where the hostname(s) match this entry.
     * @param hostKeyEntry The entry to add.
     */
    public final void addEntry(final HostKeyEntry hostKeyEntry) {
        // Overwrite any existing entries for the same host
        for (int i = 0; i < entries.size(); i++) {
            final HostKeyEntry entry = (HostKeyEntry) entries.get(i);
            // Host names match ignoring case; only the first matching entry is replaced, in place,
            // e.g. a new "a,b" entry replaces an existing "b" entry at its position.
            if (entry.matchesAnyHost(hostKeyEntry)) {
                entries.set(i, hostKeyEntry);
                return;
            }
        }

        // No existing entries found - just add it
        entries.add(hostKeyEntry);
    }

    /**
     * Removes a file entry if that entry exists.
     * @param hostKeyEntry The entry to remove.
     */
    private void removeEntry(final HostKeyEntry hostKeyEntry) {
        // Remove the first entry for the same host
        for (int i = 0; i < entries.size(); i++) {
            final HostKeyEntry entry = (HostKeyEntry) entries.get(i);
            if (entry.matchesAnyHost(hostKeyEntry)) {
                entries.remove(i);
                return;
            }
        }
    }

    public final void save(final File file) throws IOException {
        if (!file.exists()) {
            // A missing file is created first so the writability check below applies to it.
            file.createNewFile();
        }

        if (!file.canWrite()) {
            throw new IOException("Can't write to file " + file.getAbsolutePath());
        }

        final ArrayList serializedEntries = new ArrayList();
        for (final HostKeyEntry keyEntry : (ArrayList<HostKeyEntry>) entries) {
            serializedEntries.add(formatEntry(keyEntry));
        }

        FileUtils.writeLines(file.getAbsolutePath(), serializedEntries);
    }

    /**
     * Clears the entries in the known hosts file, ready for new content.
     */
    private void clearEntries() {
        entries.clear();
    }

    public final ArrayList getEntries() {
        // Returns a copy, so callers cannot change this file's entries through it.
        return new ArrayList(entries);
    }


    /**
     * Inverse of parseEntry: hostnames {"a","b"} with algorithm "ssh-rsa" give "a,b ssh-rsa "
     * followed by the encoded key.
     */
    private static String formatEntry(final HostKeyEntry entry) {
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < entry.hostnames.length; i++) {
            if (i != 0) {
                result.append(',');
            }
            result.append(entry.hostnames[i]);
        }
        result.append(' ');
        result.append(entry.algorithm);
        result.append(' ');
        result.append(ch.ethz.ssh2.crypto.Base64.encode(entry.key));
        return result.toString();
    }

    private static HostKeyEntry parseEntry(final String line) throws IOException {
        // Columns are separated by single spaces; two spaces in a row produce an empty column and
        // a malformed-line error.
        final String[] columns = line.split(" ");
        if (columns.length != 3) {
            throw new IOException("Malformed line data");
        }
        final String[] hosts = columns[0].split(",");

        final byte[] key = ch.ethz.ssh2.crypto.Base64.decode(columns[2].toCharArray());
        return new HostKeyEntry(hosts, columns[1], key);
    }
}

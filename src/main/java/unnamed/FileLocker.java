/*
 * Keeps an exclusive lock on one file. acquire creates the file and any missing parent
 * directories, opens a read-write channel and tries the lock without waiting. release frees the
 * lock and closes the channel. Both methods run synchronized on the instance, which guards the
 * lock and channel fields.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Holds an exclusive lock on a file, creating the file and its parent <br>
 * directories when missing.
 */
@DbRepository
public final class FileLocker {
    private final File file;

    @GuardedByLock(lock = "this")
    private FileLock lock = null;

    @GuardedByLock(lock = "this")
    private FileChannel channel = null;

    public FileLocker(File file) {
        this.file = file;
    }

    /**
     * Builds a new File from the absolute path, so a relative path is resolved against the current
     * working directory.
     */
    private File getAbsoluteFile() {
        return new File(file.getAbsolutePath());
    }

    public final synchronized void acquire() throws IOException {
        if (!file.exists()) {
            File dir = file.getParentFile();
            dir.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        // Checked again so that locking only proceeds on a file that exists; otherwise the
        // IOException names the absolute path.
        if (!file.exists()) {
            throw new IOException("Failed creating file " + file.getAbsolutePath());
        }
        // Lock on the now-existing file
        channel = new RandomAccessFile(file, "rw").getChannel();
        // tryLock returns null when another program holds an overlapping lock. The channel is then
        // closed so it is not left open, and acquire fails.
        lock = channel.tryLock();
        if (lock == null) {
            channel.close();
            throw new IOException("Failed to get lock, got null");
        }
    }

    /**
     * Performs the same creation and existence check as the start of acquire, as a standalone
     * static helper.
     */
    private static void ensureFileExists(File file) throws IOException {
        if (!file.exists()) {
            File dir = file.getParentFile();
            dir.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        if (!file.exists()) {
            throw new IOException("Failed creating file " + file.getAbsolutePath());
        }
    }

    private synchronized void release() throws IOException {
        // The null checks let release run before acquire, or after an acquire that left the lock
        // null.
        if (lock != null)
            lock.release();
        if (channel != null)
            channel.close();
    }
}

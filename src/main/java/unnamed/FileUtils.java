/*
 * Static helpers read, write, copy and delete files. Writes go through writeFileBytes, reads
 * gather an input stream into a byte array, and the copy and delete helpers walk directory trees
 * depth first. readBytes and readAll pass checked I/O exceptions through sneakyThrow without
 * declaring them. Instances separately wrap one Integer that drives hashCode and equals.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Utils for file manipulation. <br>
 * Instances also wrap a single integer value compared by equality.
 */
public final class FileUtils {

    public Integer value;

    public FileUtils() {
    }

    public static void writeFile(String path, byte[] data) throws IOException {
        writeFileBytes(new File(path), data);
    }

    public static void writeFileBytes(File file, byte[] bytes) throws IOException {
        // Passing false truncates an existing file, so no old content remains past the new bytes.
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            for (byte b : bytes) {
                out.write(b);
            }
            out.flush();
        } catch (FileNotFoundException e) {
            throw new IOException(e);
        }
    }

    /**
     * Decodes with the platform default charset and splits on \n only, so a preceding \r stays in
     * each line. String.split drops trailing empty strings, so a final newline adds no empty line.
     */
    private static List readLines(String path) throws FileNotFoundException {
        byte[] text = readBytes(path);
        return Arrays.asList(new String(text).split("\n"));
    }

    /**
     * Every line, the last included, ends with \n. The whole content is buffered first and then
     * written in a single call.
     */
    public static void writeLines(String path, List lines) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String line : (List<String>) lines) {
            b.write((line + "\n").getBytes());
        }
        writeFile(path, b.toByteArray());
    }

    public static byte[] readBytes(String path) throws FileNotFoundException {
        try {
            return readAll(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            // The message names the missing path.
            throw sneakyThrow(new FileNotFoundException("Failed to find file: " + path));
        }
    }

    /**
     * The given stream is closed when done, because try-with-resources owns it through in. It
     * reads one byte at a time, and any IOException escapes undeclared through sneakyThrow.
     */
    public static byte[] readAll(InputStream inputStream) {
        try (InputStream in = inputStream; ByteArrayOutputStream output = new ByteArrayOutputStream();) {
            int onebyte;
            while ((onebyte = inputStream.read()) != -1) {
                output.write(onebyte);
            }
            return output.toByteArray();
        } catch (IOException e) {
            // sneakyThrow always throws, so this throw only tells the compiler that the method
            // ends here.
            throw sneakyThrow(e);
        }
    }

    private static void copyFile(File file, File destination) throws IOException {

        // An existing destination is deleted first. Only len bytes are written per read, so the
        // last partial chunk is not padded.
        if (destination.exists())
            destination.delete();

        try (FileInputStream in = new FileInputStream(file); FileOutputStream out = new FileOutputStream(destination);) {
            byte[] buffer = new byte[8 * 1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

        }
    }

    /**
     * Recursively delete file or directory
     *
     * @param file existing file or directory
     * @return true if the file or directory itself was deleted
     */
    private static boolean deleteRecursively(File file) {
        // Children are deleted before their directory, since File.delete removes only empty
        // directories. Child results are ignored, so the final delete returns false if anything
        // remained.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error; the directory is then left untouched.
            if (files == null) {
                return false;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
        }
        return file.delete();
    }

    /**
     * Missing destination directories are created one level at a time as the walk descends. Paths
     * that are neither a directory nor a file are skipped.
     */
    private static void copyRecursively(File file, File destination) throws IOException {
        if (file.isDirectory()) {
            if (!destination.exists()) {
                destination.mkdir();
            }
            File[] subfiles = file.listFiles();
            if (subfiles != null) {
                for (File subfile : subfiles) {
                    copyRecursively(subfile, new File(destination, subfile.getName()));
                }
            }
        } else if (file.isFile()) {
            try {
                copyFile(file, destination);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(
                        "Unexpected FileNotFound on " + file.getAbsolutePath() + " - " + e.getMessage(),
                        e);
            }
        }
    }

    /**
     * Check if file is writable, by trying to create it if it doesn't exist and <br>
     * if successful immediately removing it
     *
     * @param file
     *            to check
     * @return true if it does already exist and is writable, or does not exist and could be created
     */
    public static boolean isWritable(File file) {
        // An existing file reports canWrite. Otherwise a probe file is created and at once
        // removed, and false means creation failed or threw, for example when the parent directory
        // is missing.
        if (file.exists()) {
            return file.canWrite();
        } else {
            try {
                boolean b = file.createNewFile();
                if (b) {
                    file.delete();
                }
                return b;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public FileUtils(int value) {
        this.value = value;
    }

    /**
     * Equality and hash depend only on value, so the two stay consistent for use as map keys.
     */
    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FileUtils other = (FileUtils) obj;
        return value.equals(other.value);
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as is, checked or not.
        // The declared return type lets callers write throw.
        throw (T) thrown;
    }
}

package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An output stream specialised for logging.
 */
public final class LoggingOutputStream extends OutputStream {

    /**
     * Default number of bytes in the buffer.
     */
    private static int defaultBufferSize = 4096;

    /**
     * Indicates stream has been closed.
     */
    private boolean hasBeenClosed = false;

    /**
     * The internal buffer where data is stored.
     */
    private byte[] buf;

    /**
     * The number of valid bytes in the buffer.
     * This value is always in the range <tt>0</tt> through <tt>buf.length</tt>;
     * elements <tt>buf[0]</tt> through <tt>buf[count-1]</tt> contain valid
     * byte data.
     */
    private int count;

    /**
     * The current length of the internal buffer.
     */
    private int bufLength;

    /**
     * Remember the logger.
     */
    private Logger log;

    /**
     * Remember the log level.
     */
    private Level level;

    /**
     * Creates the Logging instance to flush to the given logger.
     * @param logger            the Logger to write to
     * @param level             the log level to use when writing to the Logger
     */
    public LoggingOutputStream( Logger logger, Level level ) {
        this.level = level;
        this.log = logger;
        bufLength = defaultBufferSize;
        buf = new byte[defaultBufferSize];
        count = 0;
    }

    /**
     * Flushes this output stream and marks it as closed.
     */
    @Override
    public final void close() {
        flush();
        hasBeenClosed = true;
    }

    /**
     * Writes the specified byte to this output stream. The byte to be written
     * is the eight low-order bits of the argument b. The 24 high-order bits of b
     * are ignored.
     *
     * @param b the byte.
     * @throws java.io.IOException if the output stream has been closed.
     */
    @Override
    public final void write( int b ) throws IOException {
        // Writing after close is refused. Calling close again only flushes an already empty
        // buffer, which returns at once.
        if ( hasBeenClosed ) {
            throw new IOException( "The stream has been closed." );
        }
        // Grows by a fixed 4096 bytes rather than doubling. A 10000-byte message grows the buffer
        // twice, from 4096 to 8192 to 12288 bytes.
        if ( count == bufLength ) {
            int newBufLength = bufLength + defaultBufferSize;
            byte[] newBuf = new byte[newBufLength];
            System.arraycopy( buf, 0, newBuf, 0, bufLength );
            buf = newBuf;
            bufLength = newBufLength;
        }
        buf[count] = (byte) b;
        count++;
    }

    /**
     * Writes any buffered bytes to the logger as one message and empties the buffer.
     * Buffers holding only a line break are discarded.
     */
    @Override
    public final void flush() {
        // Each flush becomes exactly one log message. Nothing is split on line breaks, so a
        // message may span several lines.
        if ( count == 0 ) {
            return;
        }
        // don't print out blank lines; flushing from PrintStream puts
        // these out
        if ( count == 1 && ( (char) buf[0] == '\n' ) ) {
            resetCount();
            return;
        }
        if ( count == 1 && ( (char) buf[0] == '\r' ) ) {
            resetCount();
            return;
        }
        if ( count == 2 && ( (char) buf[0] == '\r' ) && ( (char) buf[1] == '\n' ) ) {
            resetCount();
            return;
        }
        // Copies exactly count bytes; the String is decoded with the platform default charset.
        final byte[] bytes = new byte[count];
        System.arraycopy( buf, 0, bytes, 0, count );
        log.log( level, new String( bytes ) );
        resetCount();
    }

    /**
     * Resets the count field  of this output stream to zero, so that all currently
     * accumulated output in the output stream is discarded. The output stream can be
     * used again, reusing the already allocated buffer space.
     */
    private void resetCount() {
        // The buffer never shrinks; only the count is cleared, so the array keeps its largest
        // size.
        count = 0;
    }
}

package app.search.handler;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Buffered reader of lines from an InputStream. Only US-ASCII is supported.
 */
public final class LineReader implements Closeable {

    /**
     * Compared by equals in the constructor, so only this charset is accepted.
     */
    public static final Charset ASCII = Charset.forName("US-ASCII");

    /**
     * the backing input
     */
    private final InputStream input;

    /**
     * the charset
     */
    private final Charset charset;

    /**
     * the buffer
     */
    private byte[] buffer;

    /**
     * the position
     */
    private int position;

    /**
     * the limit
     */
    private int limit;

    /**
     * Construct a LineReader with a buffer of 8192 bytes.
     *
     * @param in      the InputStream to read
     * @param charset the charset, which must be US-ASCII
     */
    public LineReader(InputStream in, Charset charset) {
        // Lines longer than the buffer still work, because they are gathered across refills.
        this(in, charset, 8192);
    }

    /**
     * Construct a LineReader
     *
     * @param in       the InputStream to read
     * @param charset  a valid Charset
     * @param capacity the capacity of the buffer
     */
    private LineReader(InputStream in, Charset charset, int capacity) {
        // Throwing null raises a NullPointerException.
        if (in == null || charset == null) {
            throw null;
        }
        if (!charset.equals(ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        input = in;
        this.charset = charset;
        buffer = new byte[capacity];
    }

    /**
     * Fill the buffer
     *
     * @throws IOException underlying I/O problem
     */
    private void fillBuffer() throws IOException {
        // At end of stream this throws EOFException, so bytes after the last newline are never
        // returned as a line.
        int read = this.input.read(buffer, 0, buffer.length);
        if (read == -1) {
            throw new EOFException();
        }
        this.position = 0;
        this.limit = read;
    }

    /**
     * Closes the input and sets {@code buffer} to null preventing further
     * reads. Does nothing if it is already closed.
     *
     * @throws IOException an I/O error occurred closing the stream
     */
    @Override
    public final void close() throws IOException {
        // Locks on the input, as readLine does, so close cannot null the buffer during a read. A
        // second close does nothing.
        synchronized (this.input) {
            if (this.buffer != null) {
                this.buffer = null;
                this.input.close();
            }
        }
    }

    /**
     * Reads the next line. A line ends with {@code "\n"} or {@code "\r\n"}.
     * An EOFException is thrown when the end of the stream is reached
     * before a line end.
     *
     * @return the next line
     * @throws IOException underlying I/O problem or already closed
     */
    public final String readLine() throws IOException {
        synchronized (this.input) {
            if (this.buffer == null) {
                throw new IOException("LineReader is closed");
            }
            // Refill only once every buffered byte has been consumed.
            if (position >= limit) {
                fillBuffer();
            }
            for (int i = position; i != limit; ++i) {
                if (buffer[i] == '\n') {
                    String res;
                    // The i != position check keeps the lookback inside the current line. At
                    // position 0 it would read index -1.
                    if (i != position && buffer[i - 1] == '\r') {
                        res = new String(buffer, position, i - 1 - position,
                                          charset.name());
                    } else {
                        res = new String(buffer, position, i - position,
                                          charset.name());
                    }
                    position = i + 1;
                    return res;
                }
            }
            /*
             * Otherwise we don't have a newline, so we must consume the
             * buffer and keep looking.
             */
            ByteArrayOutputStream out = new ByteArrayOutputStream(
                limit - position + 80) {
                @Override
                public String toString() {
                    // Drops a '\r' that ended the previous buffer when the '\n' starts the next
                    // one, so a split "\r\n" is still stripped.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1
                                 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the
                        // charset this will
                        // never happen.
                    }
                }
            };
            while (true) {
                out.write(buffer, position, limit - position);
                // mark the buffered bytes as consumed before refilling
                limit = -1;
                fillBuffer();
                for (int i = position; i != limit; ++i) {
                    if (buffer[i] == '\n') {
                        // Nothing to add when the '\n' is the first byte of the refilled buffer.
                        if (i != position) {
                            out.write(buffer, position, i - position);
                        }
                        position = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}

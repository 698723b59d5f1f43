package usb;

import java.io.IOException;

/**
 * A negative or zero return means no data moved; the timeout unit is left to each implementation.
 */
public interface Connection {
    /**
     * Reads bytes from the port into {@code dst}.
     *
     * @param dst the array to read into
     * @param timeout the amount of time to wait before giving up
     * @return the number of bytes actually read
     * @throws IOException if an error occurred during reading
     */
     int read(byte[] dst, int timeout) throws IOException;

    /**
     * Writes an array of {@code bytes} to the port.
     *
     * @param src the array of bytes to write
     * @param timeout the amount of time to wait before giving up
     * @return the number of bytes actually written
     * @throws IOException if an error occurred during writing
     */
     int write(byte[] src, int timeout) throws IOException;

}

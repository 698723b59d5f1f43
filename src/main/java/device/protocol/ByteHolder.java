/*
 * Mutable wrapper around one byte array, null until set.
 */
package device.protocol;

public class ByteHolder {
    public byte[] data;
}

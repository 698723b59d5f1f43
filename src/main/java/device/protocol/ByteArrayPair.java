/*
 * Mutable pair of byte arrays; both stay null until assigned.
 */
package device.protocol;

public class ByteArrayPair {
    public byte[] first;
    public byte[] second;
}

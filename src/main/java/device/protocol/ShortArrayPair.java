/*
 * Mutable pair of short arrays, both null until assigned.
 */
package device.protocol;

public class ShortArrayPair {
    public short[] first;
    public short[] second;
}

/*
 * Mutable pair of shorts, both zero until assigned.
 */
package device.protocol;

public class ShortPair {
    public short first;
    public short second;
}

/*
 * Mutable wrapper around a single int value, zero by default.
 */
package device.protocol;

public class IntValue {
    public int value;
}

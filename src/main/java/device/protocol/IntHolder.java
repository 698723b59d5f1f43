/*
 * Mutable wrapper around a single int, zero by default.
 */
package device.protocol;

public class IntHolder {
    public int value;
}

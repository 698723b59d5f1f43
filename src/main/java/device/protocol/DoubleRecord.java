/*
 * Mutable value, count, offset and flag fields, all zero or false by default.
 */
package device.protocol;

public class DoubleRecord {

    public double value;
    public int count;
    public double offset;
    public boolean enabled;
}

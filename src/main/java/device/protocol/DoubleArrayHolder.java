/*
 * Mutable wrapper around one double array, null until set.
 */
package device.protocol;

public class DoubleArrayHolder {
    public double[] values;
}

/*
 * Mutable record of an int array with separate count and index fields.
 */
package device.protocol;

public class IntArrayRecord {
    public int[] values;
    public int count;
    public int index;
}

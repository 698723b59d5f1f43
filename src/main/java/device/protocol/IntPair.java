/*
 * Mutable pair of ints, both zero until set.
 */
package device.protocol;

public class IntPair {
    public int first;
    public int second;
}

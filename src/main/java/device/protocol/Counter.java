/*
 * Mutable holder for a single public int count.
 */
package device.protocol;

public class Counter {
    public int count;
}

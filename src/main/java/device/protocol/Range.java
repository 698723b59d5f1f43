/*
 * Mutable start and end ints; nothing checks that start precedes end.
 */
package device.protocol;

public class Range {
    public int start;
    public int end;
}

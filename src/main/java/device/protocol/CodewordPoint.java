/*
 * Mutable record of three float and three int fields, zero by default.
 */
package device.protocol;

public class CodewordPoint {
    public float distance, score, weight;
    public int x, y, value;
}

/*
 * Mutable start-end pair with a float weight; the two-argument constructor copies end into weight,
 * so (3, 10) has weight 10.0.
 */
package device.protocol;

public class ScanLine {

    public int start;
    public int end;

    public float weight;

    public ScanLine(int start, int end) {
        this.start = start;
        this.end = end;
        this.weight = end;
    }

    public ScanLine(int start, int end, float weight) {
        this.start = start;
        this.end = end;
        this.weight = weight;
    }
}

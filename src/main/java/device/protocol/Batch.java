/*
 * Holds a scale, a count and a list of codeword points, each set once by the constructor.
 */
package device.protocol;

import java.util.List;

public class Batch {

    public float scale;
    public int count;
    public List<CodewordPoint> points;

    public Batch(short batch, float scale, int count, List<CodewordPoint> updates) {
        this.scale = scale;
        this.count = count;
        this.points = updates;
    }
}

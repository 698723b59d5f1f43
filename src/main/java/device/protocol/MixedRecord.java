/*
 * Mutable record mixing three byte tags, two doubles, three floats and two shorts, all zero by
 * default.
 */
package device.protocol;

public class MixedRecord {

    public byte tagA;
    public double latitude;
    public short code;
    public float scaleX;
    public byte tagB;
    public double longitude;
    public float scaleY;
    public short flags;
    public byte tagC;
    public float ratioX;
}

/*
 * Plain public-field record of one sensor sample's timing, kind, weight, pressure, offset, raw
 * value, extent and amplitude.
 */
package device.protocol;

public class SensorSample {
    public int timeOffset;
    public byte kind;
    public float weight;
    public short pressureHigh;
    public int offset;
    public int rawValue;
    public short extent;
    public float amplitude;
}

/*
 * Plain public-field record pairing a millisecond timestamp and a label with width, depth, index
 * and count values.
 */
package device.protocol;

public class DeviceInfo {
    public long timestampMs;
    public String label;
    public int width;
    public int depth;
    public int index;
    public int count;
}

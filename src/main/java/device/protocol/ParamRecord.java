/*
 * Mutable record of a named parameter: a float coefficient array plus scalar fields; name and
 * array start null.
 */
package device.protocol;

public class ParamRecord {

    public String name;
    public short type;
    public float[] coefficients;
    public short kind;
    public int flags;
    public float scale;
    public float offset;
    public int size;
    public float bias;
}

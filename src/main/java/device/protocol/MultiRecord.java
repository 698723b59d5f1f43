/*
 * Mutable record of shorts, bytes, floats, ints and two strings with no methods; numbers start at
 * zero and both labels stay null until assigned.
 */
package device.protocol;

public class MultiRecord {

    public short codeA;
    public short codeB;
    public short codeC;
    public byte flagA;
    public byte flagB;
    public float weight;
    public float ratio;
    public int countA;
    public short codeD;
    public int countB;
    public String labelA;
    public int countC;
    public String labelB;
    public byte flagC;
    public int countD;
    public short codeE;
    public int countE;
}

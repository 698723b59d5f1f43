/*
 * Mutable record of twenty-one numeric fields mixing shorts, floats and bytes; with no methods or
 * constructor, every field starts at zero and is read and written directly.
 */
package device.protocol;

public class ExtendedRecord {

    public short throwCode;
    public short tryCode;
    public short nativeCode;
    public float superValue;
    public float catchValue;
    public float finalValue;
    public byte classCode;
    public short importCode;
    public byte forCode;
    public short gotoCode;
    public short returnCode;
    public byte ifCode;
    public short publicCode;
    public byte elseCode;
    public byte newCode;
    public byte breakCode;
    public short whileCode;
    public byte constCode;
    public short caseCode;
    public byte doCode;
    public short thisCode;
}

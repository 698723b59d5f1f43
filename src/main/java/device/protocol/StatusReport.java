package device.protocol;

/** A status message; from version 2 on its payload carries a checksum. */
public class StatusReport {
    public int version;
    public byte[] payload;
    /**
     * Present only from version 2 on.
     */
    public int checksum;
}

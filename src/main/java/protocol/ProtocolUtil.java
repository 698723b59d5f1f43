package protocol;

/**
 * Checks the OSD frame: sync 0xCC, length, command, payload and one checksum byte, the low byte of
 * the sum of all the bytes before it.
 */
public class ProtocolUtil {

    /**
     * @return 1 if the checksum matches, -1 otherwise
     */
    public static int getProtocolType(byte[] frame) {
        // The frame must not be empty: the last index would be -1.
        int sum = 0;
        // Sums every byte but the last. For example, CC 01 02 CF passes, since CC + 01 + 02 = CF.
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (sum & 0xFF) == (frame[frame.length - 1] & 0xFF) ? 1 : -1;
    }
}

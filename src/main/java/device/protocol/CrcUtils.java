package device.protocol;

/** CRC of the flight controller's frames. */
final class CrcUtils {

    private CrcUtils() {
    }

    /** CRC-16/MCRF4XX (X.25 accumulate, seed 0xFFFF) of {@code length} bytes from {@code offset}. */
    static int crc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        // The caller keeps offset + length within data.
        for (int i = offset; i < offset + length; i++) {
            int tmp = (data[i] & 0xFF) ^ (crc & 0xFF);
            tmp = (tmp ^ (tmp << 4)) & 0xFF;
            // Masked to 16 bits each round so the shifts of tmp stay inside the register.
            crc = ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
        }
        return crc;
    }
}

package telemetry;

/** Checksums of the telemetry sentences and frames. */
public final class ByteUtil {

    private ByteUtil() {
    }

    /** XOR of {@code length} bytes from {@code offset}, as NMEA sentences carry after '*'. */
    public static byte xorChecksum(byte[] data, int offset, int length) {
        // Bytes XOR the same whether read as signed or unsigned.
        byte sum = 0;
        for (int i = offset; i < offset + length; i++) sum ^= data[i];
        return sum;
    }

    /** 8-bit sum of the first {@code length} bytes, as the controller's text frames carry last. */
    public static byte checksum(byte[] data, int length) {
        byte sum = 0;
        // The sum wraps modulo 256: 0xFF plus 0x02 gives 0x01.
        for (int i = 0; i < length; i++) sum += data[i];
        return sum;
    }

    /** CRC-16/XMODEM of {@code length} bytes from {@code offset}, as 0x55 0x66 frames carry. */
    public static int checksum16(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            // Each byte enters the high half; polynomial 0x1021, start 0, no final XOR.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        // The shifts push bits past 16, so only the low 16 are returned.
        return crc & 0xFFFF;
    }
}

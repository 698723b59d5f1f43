/*
 * Static helpers for byte arrays: uppercase hex encoding, range copies, concatenation, emptiness
 * checks and a variable-length little-endian encoding of an int. Several public methods only
 * forward to copyRange, toHexString or isEmpty, so changing those three changes every method that
 * forwards to them.
 */
package support;

import java.util.Arrays;

public class ByteUtils {

    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Converts a byte array to an hex string. Big endian, first byte is the most significant.
     * Each byte is coded with 2 hex digits.
     *
     * @return the HexString
     */
    public static String toHexString(byte[] a) {
        // A null array gives null rather than an empty string, while an empty array gives an empty
        // string.
        if (a == null) return null;
        final char[] hex = new char[2 * a.length];
        int index = 0;
        for (byte b : a) {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and encodes as "FF";
            // the high nibble is written first.
            int v = b & 0xFF;
            hex[index++] = HEX_DIGITS[v >>> 4];
            hex[index++] = HEX_DIGITS[v & 0xF];
        }
        return new String(hex);
    }

    /**
     * 从数组中拷贝数据
     */
    public static byte[] copyRange(byte[] source, int from, int dataLen) {
        // The end index is from + dataLen; past the source end Arrays.copyOfRange pads with zero
        // bytes, and a from beyond the length throws.
        return Arrays.copyOfRange(source, from, from + dataLen);
    }

    /**
     * 整型转成字节数组，根据最大位数换算
     */
    public static byte[] intToBytes(int value) {
        byte[] result;
        // The byte count depends on the value: negatives and values from 26 up take 4 bytes, 18 to
        // 25 take 3, 10 to 17 take 2 and 0 to 9 take 1, each least significant byte first, e.g. 20
        // gives {0x14, 0x00, 0x00}.
        if (value >= 26 || value < 0) {
            result = new byte[4];
            result[0] = (byte) (value & 0xFF);
            result[1] = (byte) ((value >>> 8) & 0xFF);
            result[2] = (byte) ((value >>> 16) & 0xFF);
            result[3] = (byte) ((value >>> 24) & 0xFF);
        } else if (value >= 18) {
            result = new byte[3];
            result[0] = (byte) (value & 0xFF);
            result[1] = (byte) ((value >>> 8) & 0xFF);
            result[2] = (byte) ((value >>> 16) & 0xFF);
        } else if (value >= 10) {
            result = new byte[2];
            result[0] = (byte) (value & 0xFF);
            result[1] = (byte) ((value >>> 8) & 0xFF);
        } else {
            result = new byte[1];
            result[0] = (byte) (value & 0xFF);
        }
        return result;
    }

    /**
     * 合并数组
     */
    public static byte[] concat(byte[] source1, byte[] source2) {
        if (source1 == null || source2 == null)
            throw new IllegalArgumentException("source byte can't be null !");
        int num = source1.length;
        int num2 = source2.length;
        byte[] data = new byte[num + num2];
        System.arraycopy(source1, 0, data, 0, num);
        System.arraycopy(source2, 0, data, num, num2);
        return data;
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static byte[] copyOfRange(byte[] source, int from, int dataLen) {
        return copyRange(source, from, dataLen);
    }

    public static byte[] subArray(byte[] source, int from, int dataLen) {
        return copyRange(source, from, dataLen);
    }

    public static byte[] slice(byte[] source, int from, int dataLen) {
        return copyRange(source, from, dataLen);
    }

    public static String toHex(byte[] a) {
        return toHexString(a);
    }

    public static boolean isNullOrEmpty(byte[] bytes) {
        return isEmpty(bytes);
    }

    /**
     * The packet's leading bytes in hex, which name its protocol in logs.
     */
    public static String getProtocolName(byte[] packet) {
        // Takes at most the first five bytes, so a 3-byte packet yields 6 hex characters and any
        // longer packet yields 10.
        return toHexString(copyRange(packet, 0, Math.min(5, packet.length)));
    }
}

package rtk.standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * RTCM 3 transport frames, as the base station and caster stand-ins send them and the SDK
 * stand-in splits them: 0xD3, six zero bits and a 10-bit length, the message, then its CRC-24Q.
 */
public final class Rtcm3 {
    private Rtcm3() {
    }

    public static byte[] frame(byte[] message) {
        byte[] f = new byte[message.length + 6];
        f[0] = (byte) 0xD3;
        f[1] = (byte) ((message.length >> 8) & 0x03);
        f[2] = (byte) message.length;
        System.arraycopy(message, 0, f, 3, message.length);
        int crc = crc24q(f, message.length + 3);
        f[f.length - 3] = (byte) (crc >> 16);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    static int crc24q(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 16;
            for (int b = 0; b < 8; b++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= 0x1864CFB;
                }
            }
        }
        return crc & 0xFFFFFF;
    }

    /** The message number: the first 12 bits of the message. */
    public static int messageType(byte[] frame) {
        return frame.length < 5 ? 0 : ((frame[3] & 0xFF) << 4) | ((frame[4] & 0xFF) >> 4);
    }

    /** Gathers bytes as they come and gives back each whole frame whose CRC holds. */
    public static final class Splitter {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        public List<byte[]> add(byte[] data) {
            pending.write(data, 0, data.length);
            byte[] b = pending.toByteArray();
            List<byte[]> frames = new ArrayList<>();
            int i = 0;
            while (i < b.length) {
                if ((b[i] & 0xFF) != 0xD3) {
                    i++;
                    continue;
                }
                if (b.length - i < 3) {
                    break;
                }
                int end = i + 6 + (((b[i + 1] & 0x03) << 8) | (b[i + 2] & 0xFF));
                if (end > b.length) {
                    break;
                }
                byte[] f = java.util.Arrays.copyOfRange(b, i, end);
                int crc = ((f[f.length - 3] & 0xFF) << 16) | ((f[f.length - 2] & 0xFF) << 8) | (f[f.length - 1] & 0xFF);
                if (crc == crc24q(f, f.length - 3)) {
                    frames.add(f);
                    i = end;
                } else {
                    i++;
                }
            }
            pending.reset();
            pending.write(b, i, b.length - i);
            return frames;
        }
    }
}

/*
 * Serializes protocol messages in the short framing: a five-byte header, the three-byte command,
 * an optional payload and a two-byte checksum from Message2.checksum16. The constructor installs
 * an RcHeader so the inherited makers can fill it in before toBytes builds the packet. The static
 * helpers inspect received byte arrays: verifyChecksum16 checks the trailing checksum, and
 * hasRequestBit and hasAckBit read the flag byte at index 2, just after the two start bytes.
 */
package remote.protocol;

import com.selrevio.imagetransmission.log.Logcat;
import support.ByteUtils;

/**
 * SDK协议类
 *
 */
public class RCProtocol extends BaseRCProtocol {

    public RCProtocol() {
        header = new RcHeader();
    }

    public static class RcHeader extends BaseRCProtocol.ProtocolHeader {

        @Override
        public byte[] toBytes() {
            byte[] bytes = new byte[5];
            bytes[0] = (byte) 0x55;
            bytes[1] = (byte) 0x66; //SOF

            // bit0: ack, bit1: flag2
            int ack = (this.ack ? 1 : 0);
            int flag2 = (this.flag2 ? 2 : 0);
            // Example: ack true and flag2 false give flag byte 0x01, and both true give 0x03.
            int data = ack | flag2;
            bytes[2] = (byte) (data & 0xFF);
            // 2 seq
            bytes[3] = (byte) ((sequence) & 0xFF);
            // The sequence is written low byte first, so sequence 1 gives 0x01 0x00, and bits
            // above 16 are lost.
            bytes[4] = (byte) ((sequence >>> 8) & 0xFF);
            return bytes;
        }
    }


    /**
     * check value 16
     *
     * @param heartbeat
     * @return 1 if the checksum matches, -1 otherwise
     */
    public static int verifyChecksum16(byte[] heartbeat) {
        // check sum
        byte[] left14 = ByteUtils.subArray(heartbeat, heartbeat.length - 2, 2);
        // The masks undo sign extension of the bytes; trailing bytes 0x34 0x12 read as 0x1234.
        int total = ((left14[1] << 8) & 0xFF00) | (left14[0] & 0xFF);

        // checksum16
        int checksum16 = Message2.checksum16(heartbeat, heartbeat.length - 2);
        if (checksum16 != total) {
            String logMsg = "dataEntry from protocol not equal: " + total
                    + ", calculate value: " + checksum16 + ", buffer: " + ByteUtils.toHex(heartbeat);
            Logcat.e("RCProtocol", logMsg);
            return -1;
        }
        return 1;
    }

    public static boolean hasRequestBit(byte[] data) {
        if (data == null) {
            return false;
        }
        // Ten bytes is the smallest packet buildPacket makes: 5 header, 3 command and 2 checksum,
        // with no payload. Bit0 is the bit RcHeader sets from ack.
        if (data.length >= 10) {
            // bit0的值为1
            if (((data[2]) & 1) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 组包
     *
     * @param header
     * @param cmd
     * @param payload
     * @return header, command, payload and a 16 bit checksum
     */
    private static byte[] buildPacket(ProtocolHeader header, ProtocolCommand cmd, byte[] payload) {
        byte[] headerBytes = header.toBytes();
        byte[] cmdBytes = cmd.toBytes();
        int length = 0;
        byte[] sdkData;
        if (payload != null) {
            length = headerBytes.length + cmdBytes.length + payload.length + 2;
            sdkData = new byte[length];

            // The payload starts at offset 8, after the header and command, and the checksum
            // follows it; for makeFinalCommand this gives an 11-byte packet.
            System.arraycopy(payload, 0, sdkData, headerBytes.length + cmdBytes.length, payload.length);

        } else {
            length = headerBytes.length + cmdBytes.length + 2;
            sdkData = new byte[length];
        }

        System.arraycopy(headerBytes, 0, sdkData, 0, headerBytes.length);
        System.arraycopy(cmdBytes, 0, sdkData, headerBytes.length, cmdBytes.length);

        // The checksum covers every byte before it, so the header and command must already be
        // copied in when it is computed.
        int checksum16 = Message2.checksum16(sdkData, length - 2);
        byte ck0 = (byte) ((checksum16) & 0xFF);
        byte ck1 = (byte) ((checksum16 >>> 8) & 0xFF);

        sdkData[length - 2] = ck0;
        sdkData[length - 1] = ck1;

        return sdkData;

    }


    public static boolean hasAckBit(byte[] data) {
        if (data == null) {
            return false;
        }

        // Bit1 is the bit RcHeader sets from flag2, not from ack.
        if (data.length >= 10) {
            // bit1的值为1
            if (((data[2] >>> 1) & 1) == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] toBytes() {
        return buildPacket(header, command, payload);
    }

}

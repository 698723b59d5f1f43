/*
 * Serializes protocol messages in the long framing. A packet holds a seven-byte header with two
 * start bytes and the fixed bytes 0xAA 0xBB, the three-byte command, a four-byte checksum of those
 * ten bytes, the optional payload, and a four-byte checksum of everything before it. The
 * constructor installs a RemoteControlHeader for the inherited makers to fill in. verifyChecksum32
 * checks both checksums of a received array, and hasRequestBit and hasAckBit read the flag byte at
 * index 4.
 */
package remote.protocol;

import com.selrevio.imagetransmission.log.Logcat;
import support.ByteUtils;

/**
 * SDK协议类
 *
 */
public class RemoteControlProtocol extends BaseRCProtocol {

    public RemoteControlProtocol() {
        header = new RemoteControlHeader();
    }

    public static class RemoteControlHeader extends BaseRCProtocol.ProtocolHeader {

        @Override
        public byte[] toBytes() {
            byte[] bytes = new byte[7];
            bytes[0] = (byte) 0x55;
            bytes[1] = (byte) 0x66; //SOF

            bytes[2] = (byte) 0xAA;
            bytes[3] = (byte) 0xBB;

            // bit0: ack, bit1: flag2
            int ack = (this.ack ? 1 : 0);
            int flag2 = (this.flag2 ? 2 : 0);
            int data = ack | flag2;
            // The flag byte lands at index 4, after 0xAA 0xBB, which is where hasRequestBit and
            // hasAckBit look; the sequence follows low byte first.
            bytes[4] = (byte) (data & 0xFF);
            // 2 seq
            bytes[5] = (byte) ((sequence) & 0xFF);
            bytes[6] = (byte) ((sequence >>> 8) & 0xFF);
            return bytes;
        }
    }


    /**
     * check value 32
     *
     * @param heartbeat
     * @return 1 if both checksums match, -1 otherwise
     */
    public static int verifyChecksum32(byte[] heartbeat) {
        // head check sum
        int element = ((heartbeat[13] << 24) & 0xFF000000) | ((heartbeat[12] << 16) & 0xFF0000) | ((heartbeat[11] << 8) & 0xFF00) | (heartbeat[10] & 0xFF);
        // checksum32
        byte[] result = ByteUtils.subArray(heartbeat, 0, 10);

        // Header and command fill the first ten bytes, so indexes 10 to 13 hold their checksum.
        // That checksum is read above low byte first, with masks that undo sign extension, so 0x78
        // 0x56 0x34 0x12 reads as 0x12345678. An array shorter than 14 bytes throws
        // ArrayIndexOutOfBoundsException before this point.
        int checksum32 = Message2.checksum32(result, result.length);

        String logMsg;
        if (checksum32 != element) {
            logMsg = "head check sum(" + element + ") not equals to calculated(" + checksum32 + ")";
            Logcat.e("RemoteControlProtocol", logMsg);
            // A header mismatch returns at once, so the trailing checksum is checked only when the
            // header checksum matches.
            return -1;
        }

        // check sum
        byte[] left14 = ByteUtils.subArray(heartbeat, heartbeat.length - 4, 4);
        // The last four bytes are the packet checksum, low byte first, taken over every byte
        // before them.
        int total = ((left14[3] << 24) & 0xFF000000) | ((left14[2] << 16) & 0xFF0000) | ((left14[1] << 8) & 0xFF00) | (left14[0] & 0xFF);

        // checksum32
        int checksum32_2 = Message2.checksum32(heartbeat, heartbeat.length - 4);
        if (checksum32_2 != total) {
            logMsg = "dataEntry from protocol not equal: " + total
                    + ", calculate value: " + checksum32_2 + ", buffer: " + ByteUtils.toHex(heartbeat);
            Logcat.e("RemoteControlProtocol", logMsg);
            return -1;
        }
        return 1;
    }

    public static boolean hasRequestBit(byte[] data) {
        if (data == null) {
            return false;
        }
        // Eighteen bytes is the smallest packet buildPacket makes: 10 bytes of header and command
        // plus two 4-byte checksums.
        if (data.length >= 18) {
            // bit0的值为1
            if (((data[4]) & 1) == 1) {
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
     * @return header, command, header checksum, payload and a 32 bit checksum
     */
    private byte[] buildPacket(ProtocolHeader header, ProtocolCommand cmd, byte[] payload) {
        byte[] headerBytes = header.toBytes();
        byte[] cmdBytes = cmd.toBytes();
        int length = 0;
        byte[] sdkData;
        if (payload != null) {
            // payload len
            length = headerBytes.length + cmdBytes.length + payload.length + 8;
            sdkData = new byte[length];
            // payload values
            System.arraycopy(payload, 0, sdkData, headerBytes.length + cmdBytes.length + 4, payload.length);
        } else {
            length = headerBytes.length + cmdBytes.length + 8;
            sdkData = new byte[length];
        }
        byte[] headCalBytes = new byte[headerBytes.length + cmdBytes.length];
        // header bytes
        System.arraycopy(headerBytes, 0, headCalBytes, 0, headerBytes.length);
        // command bytes
        System.arraycopy(cmdBytes, 0, headCalBytes, headerBytes.length, cmdBytes.length);
        int headerCheckValue = Message2.checksum32(headCalBytes, headCalBytes.length);
        // The byte order of the header checksum comes from ByteUtils.intToBytes, while the
        // trailing checksum below is written low byte first by hand.
        byte[] arrayBytes = ByteUtils.intToBytes(headerCheckValue);
        // header bytes + command bytes + headerCheckValue bytes
        System.arraycopy(headCalBytes, 0, sdkData, 0, headCalBytes.length);
        System.arraycopy(arrayBytes, 0, sdkData, headCalBytes.length, arrayBytes.length);

        // Computed last because it covers the header, command, header checksum and payload, all of
        // which must already be in place.
        int checksum32 = Message2.checksum32(sdkData, length - 4);
        byte ck0 = (byte) ((checksum32) & 0xFF);
        byte ck1 = (byte) ((checksum32 >>> 8) & 0xFF);
        byte ck2 = (byte) ((checksum32 >>> 16) & 0xFF);
        byte ck3 = (byte) ((checksum32 >>> 24) & 0xFF);

        sdkData[length - 4] = ck0;
        sdkData[length - 3] = ck1;
        sdkData[length - 2] = ck2;
        sdkData[length - 1] = ck3;

        return sdkData;

    }

    @Override
    public boolean hasAck() {
        if (header != null) {
            return header.isAck();
        }
        return false;
    }

    /**
     * 判断ack 值
     *
     * @param data
     * @return true if bit1 of the control byte is set
     */
    public static boolean hasAckBit(byte[] data) {
        if (data == null) {
            return false;
        }
        // Bit1 of the flag byte is the bit RemoteControlHeader sets from flag2.
        if (data.length >= 18) {
            // bit1的值为1
            if (((data[4] >>> 1) & 1) == 1) {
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

/*
 * Supplies the BaseRCWrapper framing hooks for a format with a four-byte big-endian tag, an
 * 18-byte header, a little-endian length in bytes 5 and 6, and a 32-bit checksum from
 * RemoteControlProtocol. Resynchronisation mirrors the two-byte variant but steps past four tag
 * bytes. By default construction also starts a 500 ms heartbeat.
 */
package app.transport;

import com.selrevio.imagetransmission.contract.parser.BaseParser;
import com.selrevio.imagetransmission.contract.wrapper.BaseRCWrapper;
import com.selrevio.imagetransmission.log.Logcat;

import usb.Connection;
import support.ByteUtils;
import remote.protocol.Message2;
import remote.protocol.RemoteControlProtocol;

public class RcWrapperV2 extends BaseRCWrapper {

    /**
     * Scans every byte offset for the big-endian magic number, up to and including the final
     * four bytes.
     */
    private int findMagicIndex(byte[] buff) {
        if (buff != null) {
            for (int i = 0, len = buff.length; i <= len - 4; i++) {
                // Each byte is masked after shifting so sign extension cannot set bits of other
                // bytes, e.g. 0x01, 0x02, 0x03, 0x04 give 0x01020304 = 16909060.
                int master = (buff[i] << 24) & 0xFF000000
                        |
                        (buff[i + 1] << 16) & 0xFF0000
                        |
                        (buff[i + 2] << 8) & 0xFF00
                        |
                        (buff[i + 3]) & 0xFF;
                if (master == 1432791739) {
                    return i;
                }
            }
        }
        return -1;
    }

    public RcWrapperV2(BaseParser parser, Connection connection) {
        this(parser, connection, true);
    }

    /**
     * startHeart false leaves the heartbeat off; when true, the heartbeat is submitted to the
     * executor even if the connection is null.
     */
    public RcWrapperV2(BaseParser parser, Connection connection, boolean startHeart) {
        super(parser, connection);

        if (startHeart) {
            // start heart beat
            startHeartbeat(500);
        }
    }

    @Override
    protected int getPackageTag(byte[] data) {
        // Assumes at least four bytes; same big-endian combination as findMagicIndex.
        return (data[0] << 24) & 0xFF000000 | (data[1] << 16) & 0xFF0000 |
                (data[2] << 8) & 0xFF00 | data[3] & 0xFF;
    }

    @Override
    protected boolean isValidPackage(byte[] data) {
        return RemoteControlProtocol.verifyChecksum32(data) == 1;
    }

    @Override
    protected int computePackageSize(int dataLength) {
        // Payload plus the 18-byte header, e.g. a length field of 20 gives 38.
        return dataLength + 18;
    }

    @Override
    protected int getHeaderSize() {
        return 18;
    }

    @Override
    protected int readLengthField(byte[] data) {
        // Little-endian: data[5] = 0x2C and data[6] = 0x00 give 44.
        return (data[5] & 0xFF) | (data[6] << 8) & 0xFF00;
    }

    @Override
    protected Message2 createPacket() {
        return new RemoteControlProtocol();
    }

    @Override
    protected byte[] alignToHeader(byte[] buff) {
        // Seven bytes cover the four-byte tag, bytes 4 to 6 and so the length field; the input
        // must be at least that long.
        return ByteUtils.subArray(buff, 0, 7);
    }

    @Override
    protected byte[] skipToNextHeader(byte[] data) {
        if (data != null && data.length != 0) {
            // Skips the four bytes of the rejected tag so the same tag is not found again at
            // offset 0.
            byte[] buff = ByteUtils.subArray(data, 4, data.length - 4);
            int index = findMagicIndex(buff);
            Logcat.e("RCWrapperV2", "invalid protocol from full data, throw head and find index: " + index);
            if (index != -1) {
                return ByteUtils.subArray(buff, index, buff.length - index);
            }
        }
        return null;
    }

    @Override
    protected boolean isAckPackage(byte[] packet) {
        return RemoteControlProtocol.hasAckBit(packet);
    }

    @Override
    protected int getExpectedTag() {
        return 1432791739;
    }

    @Override
    protected byte[] skipInvalidBytes(byte[] data) {
        // Returns the buffer starting at the first tag, or null when no complete tag is present.
        int index = findMagicIndex(data);
        if (index != -1) {
            return ByteUtils.subArray(data, index, data.length - index);
        }
        return null;
    }

    @Override
    protected boolean needsAck(byte[] buff) {
        return RemoteControlProtocol.hasRequestBit(buff);
    }
}

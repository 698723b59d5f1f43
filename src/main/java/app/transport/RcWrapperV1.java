/*
 * Supplies the BaseRCWrapper framing hooks for a format with a two-byte big-endian tag, a ten-byte
 * header, a little-endian length in bytes 3 and 4, and a 16-bit checksum from RCProtocol. To
 * resynchronise, it looks for the tag from the start of a buffer, or past the first two bytes of a
 * rejected frame.
 */
package app.transport;

import com.selrevio.imagetransmission.contract.parser.BaseParser;
import com.selrevio.imagetransmission.contract.wrapper.BaseRCWrapper;
import com.selrevio.imagetransmission.log.Logcat;

import usb.ClientBase;
import support.ByteUtils;
import remote.protocol.Message2;
import remote.protocol.RCProtocol;

public class RcWrapperV1 extends BaseRCWrapper {

    /**
     * Returns the first offset where two adjacent bytes form the expected tag, or -1 for null
     * input or fewer than two bytes.
     */
    private int findMagicIndex(byte[] buff) {
        if (buff != null) {
            // Scans every offset, including the last pair.
            for (int i = 0, len = buff.length; i < len - 1; i++) {
                // Masking stops sign extension, e.g. bytes 0x12 and 0xAB give (0x12 << 8) | 0xAB =
                // 4779.
                int master = (buff[i] << 8) & 0xFF00 | buff[i + 1] & 0xFF;
                if (master == 21862) {
                    return i;
                }
            }
        }
        return -1;
    }

    public RcWrapperV1(BaseParser parser, ClientBase connection) {
        super(parser, connection);
    }

    @Override
    protected int getPackageTag(byte[] data) {
        // Assumes at least two bytes; reads the tag exactly as findMagicIndex does.
        return (data[0] << 8) & 0xFF00 | data[1] & 0xFF;
    }

    @Override
    protected boolean isValidPackage(byte[] data) {
        return RCProtocol.verifyChecksum16(data) == 1;
    }

    @Override
    protected int computePackageSize(int dataLength) {
        // Frame length is payload plus the ten-byte header, e.g. a length field of 6 gives 16.
        return dataLength + 10;
    }

    @Override
    protected int getHeaderSize() {
        return 10;
    }

    /**
     * Little-endian: data[3] = 0x10 and data[4] = 0x01 give 0x0110 = 272.
     */
    @Override
    protected int readLengthField(byte[] data) {
        //data[3] data[4]
        return (data[3] & 0xFF) | (data[4]) << 8 & 0xFF00;
    }

    @Override
    protected Message2 createPacket() {
        return new RCProtocol();
    }

    @Override
    protected byte[] alignToHeader(byte[] buff) {
        // The first five bytes cover the tag and the length field; the input must hold at least
        // five bytes.
        return ByteUtils.subArray(buff, 0, 5);
    }

    @Override
    protected byte[] skipToNextHeader(byte[] data) {
        // skip the invalid magic and search for the next one.
        if (data != null && data.length != 0) {
            // Drops the two tag bytes of the rejected frame so the search finds a later tag. It
            // returns the buffer from there, or null if none is found or the input is empty.
            byte[] buff = ByteUtils.subArray(data, 2, data.length - 2);
            int index = findMagicIndex(buff);
            Logcat.e("RCWrapper", "invalid protocol from full data, throw head and find index: " + index);
            if (index != -1) {
                return ByteUtils.subArray(buff, index, buff.length - index);
            }
        }
        return null;
    }

    @Override
    protected boolean isAckPackage(byte[] packet) {
        return RCProtocol.hasAckBit(packet);
    }

    @Override
    protected int getExpectedTag() {
        return 21862;
    }

    @Override
    protected byte[] skipInvalidBytes(byte[] data) {
        int index = findMagicIndex(data);
        if (index != -1) {
            // A tag at offset 0 returns the whole buffer; with no tag, everything is discarded as
            // null.
            return ByteUtils.subArray(data, index, data.length - index);
        }
        return null;
    }

    @Override
    protected boolean needsAck(byte[] buff) {
        return RCProtocol.hasRequestBit(buff);
    }
}

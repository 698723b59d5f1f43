/*
 * A placeholder protocol message that ignores sequence numbers, normalizes to itself and
 * serializes to the same fixed interleaved frame every time. RtspSession.normalize returns
 * instances of it in place of replies.
 */
package rtsp;

import remote.protocol.Message2;
import remote.protocol.NoResponseProtocol;

class NullCommand extends NoResponseProtocol {
    // Interleaved frame on channel 1 carrying an RTCP receiver report and an SDES packet
    private static byte[] emptyResponse = new byte[] {
            0x24, 0x01, 0x00, 0x34, (byte) 0x81, (byte) 0xc9, 0x00, 0x07, (byte) 0xf7, (byte) 0xd1, (byte) 0x83, (byte) 0xa9, (byte) 0xb9, (byte) 0xa1,
            (byte) 0x85, 0x6c, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x00, 0x01, (byte) 0x92, (byte) 0xbc, 0x00, 0x00, 0x07, 0x1c,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x81, (byte) 0xca, 0x00, 0x04, (byte) 0xf7, (byte) 0xd1, (byte) 0x83, (byte) 0xa9,
            0x01, 0x07, 0x72, 0x74, 0x70, 0x75, 0x73, 0x65, 0x72, 0x00, 0x00, 0x00
    };
    @Override
    public void setSequence(int sequence) {
        // nothing to do
    }

    @Override
    public Message2 normalize(Message2 message) {
        // once normalize, empty command
        return this;
    }

    @Override
    public byte[] toBytes() {
        // Returns the shared static array itself, so every instance emits identical bytes and any
        // change a caller makes to the array affects all of them.
        return emptyResponse;
    }
}

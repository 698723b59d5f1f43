/*
 * Reassembles binary packets from a byte stream: the sync bytes 0xB5 0x62, then class and id
 * bytes, a 16-bit body length, the body and two checksum bytes. feed keeps its state across calls,
 * so a packet can arrive split over several buffers. Finished packets whose checksum matches are
 * dispatched by class and id, and position packets update the public latitude, longitude, altitude
 * and speed fields.
 */
package telemetry;

import app.geo.ProtocolCodec;

public class PositionDecoder {
    /**
     * Holds class, id, length, body and checksum but not the sync bytes; a packet that reaches
     * 4096 bytes is dropped.
     */
    private byte[] packet = new byte[4096];
    private int packetLength = 0;
    private int parseState = 0;
    private int expectedLength = 0;

    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;

    private boolean checksumOk() {
        // Two running 8-bit sums over all but the last two bytes, which must equal the first and
        // second sums in that order; both wrap as bytes.
        byte b0 = 0, b1 = 0;
        int i = 0;
        for (; i < packetLength - 2; ++i) {
            b0 += packet[i];
            b1 += b0;
        }
        if (packet[i] != b0 || packet[i + 1] != b1)
            return false;
        return true;
    }

    private void parsePosition() {
        // Reading starts at index 4, the body start after class, id and length, and stops before
        // the checksum.
        ProtocolCodec.BitReader r = new ProtocolCodec.BitReader(packet, 6 - 2, packetLength - 2);
        r.skip(4);
        // Coordinates are scaled by 10^7, so 1234567890 gives 123.456789 degrees; altitude and
        // speed are divided by 1000.
        longitude = r.readInt() / 10_000_000.0;
        latitude = r.readInt() / 10_000_000.0;
        altitude = r.readInt() / 1000.0f;
        r.skip(4);
        speed = r.readShort() / 1000.0f;
    }

    private void parseAttitude() {
        ProtocolCodec.BitReader r = new ProtocolCodec.BitReader(packet, 6 - 2, packetLength - 2);
        r.skip(4 * 3);
        r.readByte();
    }

    private void dispatchPacket() {
        // Only class 0x01 is handled, id 0x02 as position and 0x04 as attitude.
        if (packet[0] != 0x01)
            return;
        if (packet[1] == 0x02)
            parsePosition();
        else if (packet[1] == 0x04)
            parseAttitude();
    }

    public void feed(byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            int b = data[offset + i] & 0xFF;
            switch (parseState) {
                case 0:
                    // waiting for the sync bytes 0xB5 0x62
                    parseState = (b == 0xb5) ? 1 : 0;
                    break;
                case 1:
                    // A repeated 0xB5 keeps waiting for 'b' (0x62), so a doubled first sync byte
                    // does not lose the packet.
                    if (b == 'b')
                        parseState = 2;
                    else if (b == 0xb5)
                        parseState = 1;
                    else
                        parseState = 0;
                    break;
                case 2:
                    packet[packetLength++] = (byte) (b);
                    if (packetLength == 4) {
                        // After four bytes the length at bytes 2-3 is known and is read as
                        // unsigned.
                        expectedLength = ProtocolCodec.ByteWriter.getShort(packet, 2) & 0xFFFF;
                        parseState = 3;
                    }
                    break;
                default:
                    packet[packetLength++] = (byte) (b);

                    // A complete packet is 6 bytes longer than its body, 4 header bytes and 2
                    // checksum bytes; the state resets whether or not the checksum matches.
                    if (packetLength == expectedLength + 6) {
                        if (checksumOk())
                            dispatchPacket();
                        parseState = 0;
                        packetLength = 0;
                    } else if (packetLength >= packet.length) {
                        parseState = 0;
                        packetLength = 0;
                    }
                    break;
            }
        }
    }
}

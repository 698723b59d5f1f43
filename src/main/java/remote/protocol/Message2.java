package remote.protocol;

import java.util.zip.CRC32;

/**
 * One packet that a wrapper queues and writes: the RC protocols (header, command, payload,
 * checksums) and the RTSP session messages.
 */
public abstract class Message2 {

    public abstract byte[] toBytes();

    /**
     * Whether the peer must answer this packet; the write task then waits for its ack.
     */
    public abstract boolean hasAck();

    /**
     * The same bytes as toBytes, so callers may use either.
     */
    public byte[] encode() {
        return toBytes();
    }

    /**
     * The same answer as hasAck.
     */
    public boolean needsAck() {
        return hasAck();
    }

    /**
     * The RC headers carry the payload length where a sequence would stand, so only messages
     * that number themselves (RTSP CSeq) override this.
     */
    public void setSequence(int sequence) {
    }

    /**
     * Ignored by default. Only a subclass that carries a value overrides it.
     */
    public void setValue(int value) {
    }

    /**
     * Turns the packet into the periodic query; null where the protocol has none.
     */
    public Message2 makeQueryCommand(Message2 message) {
        return null;
    }

    /**
     * The packet that stands in for a reply once a session runs; the message itself by default.
     */
    public Message2 normalize(Message2 message) {
        return message;
    }

    /**
     * The keep-alive built from a spare packet: the RC query command, or for RTSP the normalized
     * session packet.
     */
    public Message2 buildHeartbeat(Message2 message) {
        Message2 query = makeQueryCommand(message);
        // Without a query command, normalize decides, which returns the message itself unless it
        // is overridden.
        return query != null ? query : normalize(message);
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, initial value 0) over the first length bytes.
     */
    public static int checksum16(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            // Each byte enters the high byte and is processed MSB first.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                // With these settings "123456789" gives 0x31C3.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // Bits shifted above bit 15 never feed back, so one mask at the end is enough.
        return crc & 0xFFFF;
    }

    /**
     * CRC-32 (IEEE) over the first length bytes.
     */
    public static int checksum32(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        // The unsigned value is cast to int, so results from 0x80000000 up come out negative.
        return (int) crc.getValue();
    }
}

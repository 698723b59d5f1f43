/*
 * Buffers incoming bytes and scans them for fixed-size records that begin with two 'Z' bytes,
 * adding one Codeword per complete record. parse copies input into a 256-byte buffer in chunks and
 * runs scan after each copy; scan consumes whole records and moves leftover bytes to the front, so
 * a record split across parse calls is finished later. length carries that state between calls.
 */
package device.protocol;

import app.geo.ProtocolCodec;

import java.util.ArrayList;
import java.util.List;

public class RecordParser {

    /**
     * Record body after the marker: 1+4+4+7*2+1+2 = 26 bytes, matching the reads in scan.
     */
    private final int capacity;
    private final byte[] buffer;
    private int length;

    public RecordParser(int capacity) {
        buffer = new byte[256];
        length = 0;
        this.capacity = 26;
    }

    List<Codeword> parse(byte[] data, int offset, int size) {
        List<Codeword> codewords = new ArrayList<>();
        do {
            // After scan at most 27 bytes remain, so every later chunk is at least 229 bytes and
            // the loop always advances.
            int chunk = Math.min(size, this.buffer.length - this.length);
            System.arraycopy(data, offset, this.buffer, this.length, chunk);
            this.length += chunk;
            offset += chunk;
            size -= chunk;
            scan(codewords);
        } while (size > 0);

        return codewords;
    }

    private void scan(List<Codeword> codewords) {
        int pos = 0;

        // Each record starts with the marker "ZZ"; its fields are read but not stored
        while (pos + capacity <= this.length) {

            if (this.buffer[pos++] == 'Z') {
                if (this.buffer[pos++] == 'Z') {
                    // Marker found but the body is incomplete: step back over the marker so it is
                    // rescanned once more bytes arrive.
                    if (pos + capacity > this.length) {
                        pos -= 2;
                        break;
                    }
                    Codeword codeword = new Codeword();

                    pos++;  // 1 byte

                    ProtocolCodec.ByteWriter.readInt(this.buffer, pos); pos += 4;
                    ProtocolCodec.ByteWriter.readInt(this.buffer, pos); pos += 4;
                    ProtocolCodec.ByteWriter.readShort(this.buffer, pos); pos += 2;
                    ProtocolCodec.ByteWriter.readShort(this.buffer, pos); pos += 2;
                    ProtocolCodec.ByteWriter.readShort(this.buffer, pos); pos += 2;
                    ProtocolCodec.ByteWriter.readShort(this.buffer, pos); pos += 2;
                    ProtocolCodec.ByteWriter.readShort(this.buffer, pos); pos += 2;
                    ProtocolCodec.ByteWriter.readShort(this.buffer, pos); pos += 2;
                    ProtocolCodec.ByteWriter.readShort(this.buffer, pos); pos += 2;

                    pos++; // 1 byte
                    ProtocolCodec.ByteWriter.readShort(this.buffer, pos); pos += 2;

                    codewords.add(codeword);
                }
            }
        }

        // Shift remaining bytes
        System.arraycopy(this.buffer, pos, this.buffer, 0, this.length - pos);
        // Example: length 60 with records at 0 and 28 ends at pos 56, leaving 4 bytes and length
        // 4.
        this.length -= pos;
    }
}

/*
 * Builds outgoing device frames and reassembles incoming ones. A subclass gets a PacketWriter from
 * newPacket, fills the payload and calls finish or finishWith, which stamp the header and CRC
 * using this instance's address and the shared sequence counter. parseBytes collects received
 * bytes into one frame buffer and, once a frame is complete, routes it to the listener's
 * onMeasurement or through the subclass's _innerHandleResponse to onResponse. Separately,
 * tryAddPoint keeps a ring of the last four positions and reports whether a new one lies near
 * them; reset restarts that ring.
 */
package device.protocol;

import android.util.Log;
import app.geo.ProtocolCodec;

abstract class BaseProtocol {

    interface ResponseListener {
        /**
         * 设备已主动回复数据
         * @param type 数据包类型
         * @param obj 解析后的对象
         */
        void onResponse(byte type, Object obj);
        void onMeasurement(byte method, Object result);
    }

    private final byte address;

    BaseProtocol(int addr) {
        // Only the low 8 bits are kept, so 300 becomes 44.
        address = (byte)addr;
    }

    public void reset() {
        // Only the count is cleared. The old coordinates stay in points, but the next four points
        // overwrite them from slot 0 and are accepted without a check.
        pointCount = 0;
    }

    /**
     * It is an inner class so that finish can use the enclosing instance's address and sequence.
     * Writes start at offset 6, after the header, and must stay below limit, which is 6 + maxSize.
     */
    public class PacketWriter {
        private final byte[] payload;
        private final int limit;
        private int position;

        public PacketWriter(byte[] data, int offset, int length) {
            payload = data;
            position = offset;
            limit = offset + length;
        }

        public void putShort(short value) {
            if (position + 2 <= limit) {
                ProtocolCodec.ByteWriter.writeShort(payload, position, value);
                position += 2;
            } else {
                // Position is pinned at limit, so every later write also fails instead of landing
                // after the gap.
                position = limit;
            }
        }

        public void putByte(byte value) {
            // A byte that does not fit is dropped and position is left unchanged.
            if (position < limit) {
                payload[position++] = value;
            }
        }

        // 跳过 x 个字节
        public void skip(int x) {
            position += x;
        }

        public void putBytes(byte[] values, int i, int j) {
            if (position + j <= limit) {
                System.arraycopy(values, i, payload, position, j);
                position += j;
            } else {
                position = limit;
            }
        }

        public byte[] finish(byte msgType) {
            // The header length is always limit - 6, which is the full maxSize given to newPacket,
            // however much was written. Payload bytes that were never written stay zero.
            fillPacketHeader(address, payload, msgType, limit - 6/*COMM_HEADER*/);
            return payload;
        }

        public void putAll(byte[] values) {
            putBytes(values, 0, values.length);
        }

        public void putFloat(float a) {
            if (position + 4 <= limit) {
                ProtocolCodec.ByteWriter.writeFloat(payload, position, a);
                position += 4;
            } else {
                position = limit;
            }
        }

        public byte[] finishWith(byte addr, byte msgType) {
            // Same as finish, except that the caller supplies the station address instead of this
            // instance's address.
            fillPacketHeader(addr, payload, msgType, limit - 6/*COMM_HEADER*/);
            return payload;
        }

        public void putInt(int count) {
            if (position + 4 <= limit) {
                ProtocolCodec.ByteWriter.writeInt(payload, position, count);
                position += 4;
            } else {
                position = limit;
            }
        }
    }

    protected PacketWriter newPacket(int maxSize) {
        // The 8 extra bytes are the 6 header bytes plus the 2 CRC bytes. For example, maxSize 10
        // gives an 18-byte array with the CRC at indexes 16 and 17.
        byte[] payload = new byte[maxSize + 8];
        return new PacketWriter(payload, 6/*sizeof(COMM_HEADER)*/, maxSize);
    }

    /**
     * 填写设备命令的头部[ 0xfe | len | seq | 0 | addr | type | ... | crc16 ]
     * @param payload 发送的数据(输出数据)
     * @param type 命令类型
     */
    private void fillPacketHeader(byte addr, byte[] payload, byte type, int len) {
        // header
        payload[0] = -2; //0xfe
        payload[1] = (byte)len;
        // The sequence byte increases by one for every finished packet and wraps from 127 to -128.
        payload[2] = sequence++;
        payload[3] = 0;
        payload[4] = addr; // StationID
        payload[5] = type; // PacketType
        final int offsetOfCRC = 6 + len;
        // The CRC covers the header and payload, bytes 0 to 5 + len. It is stored low byte first,
        // directly after the payload.
        int crc16 = CrcUtils.crc16(payload, 0, offsetOfCRC);
        payload[offsetOfCRC] = (byte)(crc16 & 0xFF);
        payload[offsetOfCRC + 1] = (byte)((crc16 >> 8) & 0xFF);
    }

    abstract Object _innerHandleResponse(ProtocolCodec.BitReader reader, int address, byte type);

    /**
     * @return 是否有可能是在采集点
     */
    public boolean tryAddPoint(double longitude, double latitude) {
        // The first four points after construction or reset always count as possible matches,
        // because there is not yet a full set to compare against.
        if (pointCount < 4) {
            addPoint(longitude, latitude);
            return true;
        }

        // The check runs against the four stored points before the new point overwrites the oldest
        // one.
        boolean result = matchesCluster(longitude, latitude);
        addPoint(longitude, latitude);
        return result;
    }

    private void addPoint(double longitude, double latitude) {
        // The slot index cycles through four pairs. For example, pointCount 5 gives (5 & 3) * 2 =
        // 2, so longitude goes to index 2 and latitude to index 3.
        int index = (pointCount & 3) * 2;
        points[index++] = longitude;
        points[index] = latitude;
        pointCount++;
    }

    private IntHolder readMeasurement(ProtocolCodec.BitReader reader) {
        IntHolder result = new IntHolder();
        reader.skip(4);
        int length = reader.length();
        // The result comes from reader.length() after 4 skipped bytes, using integer arithmetic.
        // For example, a length of 62 gives (62 - 12) * 6 / 5 = 60.
        result.value = (length - 12) * 6 / 5;
        return result;
    }

    /**
     * 264 bytes fit the largest frame: a 255-byte payload plus 8 bytes of header and CRC, which is
     * 263.
     */
    private final byte[] buffer = new byte[264];
    private final ProtocolCodec.BitReader reader = new ProtocolCodec.BitReader();
    /**
     * Number of bytes collected for the current frame. 0 means the parser is waiting for a 0xFE
     * start byte.
     */
    private int receivedCount = 0;
    private byte sequence = 0;
    private final double[] points = new double[8/*maxLocs*locByte*/];
    private int pointCount = 0;

    /**
     * 解析设备发送来的数据并回调
     * @param responseData 待解析数据
     * @param listener 处理数据的回调接口
     */
    public void parseBytes(byte[] responseData, ResponseListener listener) {
        for (byte b : responseData) {
            if (receivedCount == 0) {
                // Any byte other than 0xFE is discarded while the parser waits, which
                // resynchronises the stream after noise or a broken frame.
                if (b == -2/*0xfe*/) {
                    buffer[receivedCount++] = b;
                }
                continue;
            }
            if (receivedCount < 6) {
                buffer[receivedCount++] = b;
                continue;
            }
            buffer[receivedCount++] = b;

            // The length byte is read only once at least 7 bytes are buffered. A frame is complete
            // at length + 8 bytes; for example, length 9 needs 17 bytes.
            final int length = (buffer[1]&0xFF);
            if (receivedCount != length + 8/*COMM_HEADER + COMM_TAIL*/) {
                continue;
            }

            // Measurement packets are accepted without a CRC check. Any other packet with a bad
            // CRC is logged and dropped.
            if (buffer[5]/*PacketType*/ != 0x6D/*MT_MeasurementResult*/ && !isCrcValid()) {
                Log.v("VKProtocol", "crc error " + receivedCount + ProtocolCodec.toHex(buffer, 0, receivedCount));
            }
            else {
                byte msgType = buffer[5]/*PacketType*/;
                Log.v("VKProtocol", "<= (" + (int)(msgType & 0xff) + "[" + receivedCount + "]) " + ProtocolCodec.toHex(buffer, 0, receivedCount));
                // 跳过6字节头部，读取负载
                reader.readBytes(buffer, 6, buffer[1]&0xFF/*length*/);
                if (msgType == 0x6D/*MT_MeasurementResult*/) {
                    listener.onMeasurement(/** 0x6D **/msgType, readMeasurement(reader));
                }
                else {
                    // If the subclass returns null, nothing is reported to the listener.
                    Object obj = _innerHandleResponse(reader, buffer[4]/*StationID*/ & 0xFF, msgType);
                    if (obj != null) {
                        listener.onResponse(buffer[5]/*PacketType*/, obj);
                    }
                }
            }
            // The count is reset after every complete frame, accepted or not, so the next byte
            // must again be 0xFE.
            receivedCount = 0;
        }
    }

    private boolean matchesCluster(double longitude, double latitude) {
        double a = 0;
        double b = 0;
        // Averages all four stored pairs. tryAddPoint calls this only after at least four points
        // have been stored, so every slot holds a real point.
        for (int i = 0; i < points.length; i += 2) {
            a += points[i];
            b += points[i + 1];
        }
        a /= 4;
        b /= 4;

        // Finds the stored point nearest to that average by Manhattan distance. When two points
        // are equally near, the earlier one is kept.
        double c = 10000;
        int n = 0;
        for (int i = 0; i < points.length; i += 2) {
            double d = manhattanDistance(points[i], points[i + 1], a, b);
            if (d < c) {
                c = d;
                n = i;
            }
        }
        // The new point matches when the summed coordinate differences to that point are under
        // 0.01. For example, differences of 0.004 and 0.005 sum to 0.009 and match.
        return manhattanDistance(longitude, latitude, points[n], points[n+1]) < 0.01;
    }

    private double manhattanDistance(double lat1, double long1, double lat2, double long2) {
        double lat_distance = Math.abs(lat1 - lat2);
        double long_distance = Math.abs(long1 - long2);
        return lat_distance + long_distance;
    }

    private boolean isCrcValid() {
        // The CRC is computed over every byte except the last two and compared with the 16-bit
        // value stored in those two bytes.
        int crc16 = CrcUtils.crc16(buffer, 0, receivedCount - 2) & 0xFFFF;
        int deviceCrc16 = 0xFFFF & ProtocolCodec.ByteWriter.readShort(buffer, receivedCount - 2);
        return crc16 == deviceCrc16;
    }

    static byte[] buildInitCommand() {
        // Builds a fixed 17-byte frame of 6 header bytes, 9 payload bytes and 2 trailing bytes,
        // all constant. Bytes not set here stay zero.
        byte[] initCmd = new byte[6+9+2];
        initCmd[0] = -2;
        initCmd[1] = 9;// length
        initCmd[2] = 16;
        initCmd[3] = -1;
        initCmd[4] = -66;
        initCmd[5] = 0;
        initCmd[10] = 6;
        initCmd[11] = 8;
        initCmd[14] = 3;
        initCmd[15] = -1;
        initCmd[16] = -108;
        return initCmd;
    }
}

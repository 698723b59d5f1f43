/*
 * Translates between the device's binary messages and Java objects. Incoming messages reach
 * _innerHandleResponse, which switches on the signed message id and hands the BitReader to one
 * parse method per id. Each parser reads fields in a fixed wire order, turns fixed-point integers
 * into floats or doubles (coordinates divided by 1E7, other values by 10, 100 or 1000) and returns
 * a small record; unknown ids yield null. Outgoing requests are built by the encode methods, which
 * take a PacketWriter from newPacket, write fields in wire order and close it with finish or
 * finishWith and a message id. Some encoders mirror a parser's layout, such as encodeSettings and
 * parseGeoConfig, and encodeEntryValue undoes createEntry's scaling.
 */
package device.protocol;

import android.util.Log;

import app.geo.ProtocolCodec.BitReader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds no state of its own; every parse and encode method works only on the reader, writer and
 * arguments it is given.
 */
public final class VkProtocolCodec extends BaseProtocol {

    /**
     * The length is passed straight to BaseProtocol, which uses it; this class never reads it
     * again.
     */
    public VkProtocolCodec(int defaultSystemLen) {
        super(defaultSystemLen);
    }

    /*
     *
     * Protocol decode functions
     *
     */

    @Override
    Object _innerHandleResponse(final BitReader br, int msgLen, byte msgId) {
        // Each case must consume the message body in exactly the field order the device sends,
        // because the parsers read sequentially from the reader with no field tags.
        switch (msgId) {
            case -106: {
                // This id is the only one whose result is logged (at error level) before it is
                // returned, with its kind, code and payload byte count.
                final DataDown record = parseDataDown(br);
                Log.e("VKProtocol", String.format("DATADOWN %d %d %d", record.kind, record.code, record.payload.length));
                return record;
            }
            case -105:
                return parseNamedValue(br);
            case -102:
                return parseTriple(br);
            case -101:
                return parseSpan(br);
            case -57:
                return parseTagged(br, msgLen);
            case 1:
                return parseSingleValue(br);
            case 3:
                return parseRecord(br);
            case 7:
                return parseShortTables(br);
            case 8:
                return parseSetAuto(br);
            case 9:
                return parseTelemetry(br);
            case 10:
                return parseCoords(br);
            case 11:
                return parseFlagPair(br);
            case 12:
                return parseFloatGroup(br);
            case 13:
                return parseEmptyB(br);
            case 14:
                return parseGeoConfig(br);
            case 15:
                return parseStatusBlock(br);
            case 16:
                return parseGmtTime(br);
            case 17:
                return parseByteTables(br);
            case 18:
                return parseMapList(br);
            case 19:
                return parseGroupList(br);
            case 21:
                return parseByteShortPair(br);
            case 24:
                return parseSlotPair(br);
            case 30:
                return parseSeriesAuto(br);
            case 31:
                return parseListAuto(br);
            case 32:
                return parseSingleByte(br);
            case 33:
                return parseTwoBytes(br);
            case 35:
                return parseSettings(br);
            case 36:
                return parseSortieTime(br);
            case 37:
                return parseFlaggedSkip(br);
            case 41:
                return parseCoordHeader(br);
            case 46:
                return parseLocation(br);
            case 48:
                return parseDoubleArray(br);
            case 51:
                return parseStringPair(br);
            case 113:
                return parseCounter(br);
        }

        // Any id not listed falls through to here, so the caller receives null and must handle it
        // as an unrecognised message.
        Log.d("VKProtocol", "Unsupport MSG_ID " + msgId);

        return null;
    }

    /**
     * Coordinates are sent as integers in units of 1E-7 degrees, so a raw 1234567890 becomes
     * 123.456789. The short between the two coordinates and the Y value is read and discarded only
     * to advance the reader, and Y uses a tenth-unit scale.
     */
    private Vector3 parseCoords(BitReader br) {
        Vector3 record = new Vector3();
        record.valueX = br.readInt() / 1E7;
        record.valueZ = br.readInt() / 1E7;
        br.readShort();
        record.valueY = br.readInt() / 10.0;
        return record;
    }

    private ValueHolder parseSingleValue(BitReader br) {
        ValueHolder record = new ValueHolder();
        record.value = br.readIntValue();
        return record;
    }

    /**
     * Reads a long fixed-layout record in one pass; the order of reads is the wire layout, so
     * adding or reordering a read shifts every later field. Most short fields are tenths (divide
     * by 10), gyroZ and magX are hundredths, and longitude and latitude use the 1E7 coordinate
     * scale.
     */
    private ImuData parseRecord(BitReader br) {
        ImuData record = new ImuData();
        record.accelX = br.readShort() / 10.0f;
        record.accelY = br.readShort() / 10.0f;
        record.accelZ = br.readShort() / 10.0f;

        record.speed = br.readShort() / 10.0f;
        record.gyroX = br.readShort() / 10.0f;
        record.gyroY = br.readShort() / 10.0f;
        record.altitude = br.readShort();

        record.magY = br.readShort() / 10.0f;
        record.fixType = br.readShort();

        // the two top bits select how the rest of this word is split
        int num = br.readIntValue();

        // Masking with 0xF000 and shifting right by 14 leaves bits 14 and 15 only, giving a
        // selector from 0 to 3. Example: num = 0x828C gives selector 2, hdop = 0x828C & 0x7F = 12
        // and timeTick = (0x828C >> 7) & 0x7F = 5. With selector 3 neither hdop nor timeTick is
        // assigned.
        record.satelliteCount = (num & 0xF000) >> 14;
        if (record.satelliteCount == 0) {
            // In this branch the whole word, selector bits included, is divided by 10; since the
            // selector is 0, bits 14 and 15 are clear.
            record.hdop = (float) num / 10;
        } else if (record.satelliteCount == 1) {
            record.timeTick = (num & 0xFFF);
        } else if (record.satelliteCount == 2) {
            record.hdop = (num & 0x7F);
            record.timeTick = (num >> 7 & 0x7F);
        }

        record.modeVolatile = br.readByte();
        record.gnssSatellites = br.readByte();
        record.pitchRaw = br.readShort();
        record.gnssFixStatus = br.readByte();
        record.whileCode = br.readByte();
        record.constCode = br.readByte();
        record.importCode = br.readByte();
        record.nativeCode = br.readByte();
        record.publicCode = br.readByte();
        record.staticValue = br.readShortValue() / 10.0f;
        record.finalCode = br.readByte();
        record.longitude = br.readInt() / 1E7;
        record.latitude = br.readInt() / 1E7;
        record.returnCode = br.readShort();
        record.switchCode = br.readByte();
        record.privateCode = br.readByte();
        record.abstractCode = br.readByte();
        record.interfaceCode = br.readByte();
        // The single skipped byte before and after syncCode keeps the following fields aligned;
        // removing either shifts every later read.
        br.skipBytes(1);
        record.syncCode = br.readShortValue();
        br.skipBytes(1);
        record.continueValue = br.readLong() / 10.0f;
        record.strictValue = br.readIntValue() / 10.0f;
        record.bStatus = br.readByte();
        record.extendsCode = br.readByte();
        final int type = br.readShortValue();
        // One word carries two 4-bit modes: bits 4 to 7 become protectedMode and bits 0 to 3
        // transientMode, so 0x3A gives 3 and 10.
        record.protectedMode = (type & 0xF0) >> 4;
        record.transientMode = (type & 0xF);
        record.implementsValue = br.readShortValue() / 10.0f;
        record.instanceofValue = br.readShortValue() / 10.0f;
        record.finallyCode = br.readByte();
        record.fStatus = br.readShortValue();
        record.gyroZ = br.readShort() / 100.0f;
        record.magX = br.readShort() / 100.0f;
        return record;
    }

    /**
     * Latitude is read before longitude here, the reverse of parseCoords; altitude is in
     * thousandths, so a raw 123456 becomes 123.456. The last two shorts are consumed only to reach
     * the end of the record.
     */
    private SensorState parseLocation(BitReader br) {
        SensorState state = new SensorState();
        state.latitude = br.readInt() / 1.0E7d;
        state.longitude = br.readInt() / 1.0E7d;
        state.altitude = br.readInt() / 1000.0d;
        state.satellites = br.readShortValue();
        state.fixType = br.readShortValue();
        br.readShortValue();
        br.readShortValue();
        return state;
    }

    /**
     * The label is the decimal text of a 32-bit integer, not a string read from the wire, so a raw
     * 42 becomes "42".
     */
    private DeviceInfo parseNamedValue(BitReader br) {
        DeviceInfo info = new DeviceInfo();
        info.index = br.readShort();
        info.width = br.readShort();
        info.label = String.valueOf(br.readInt());
        info.depth = br.readInt();
        info.timestampMs = br.readLong();
        info.count = br.readInt();
        return info;
    }

    private Counter parseSingleByte(BitReader br) {
        Counter counter = new Counter();
        counter.count = br.readShortValue();
        return counter;
    }

    /**
     * Two header bytes and an item count precede the samples, each of which has the same fixed
     * layout. The count both sizes the list and bounds the loop; a negative count makes the
     * ArrayList constructor throw IllegalArgumentException.
     */
    private SampleBatch parseMapList(BitReader br) {
        final byte flag1 = br.readByte();
        final byte flag2 = br.readByte();
        final int count = br.readShortValue();
        final ArrayList<SensorSample> samples = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            SensorSample map = new SensorSample();
            map.kind = br.readByte();
            map.pressureHigh = br.readShort();
            map.extent = br.readByte();
            map.timeOffset = br.readIntValue();
            map.amplitude = br.readShort() / 10.0f;
            map.weight = br.readShort() / 10.0f;
            map.rawValue = br.readShort();
            map.offset = br.readIntValue();
            samples.add(map);
        }
        return new SampleBatch(flag1, flag2, samples);
    }

    /**
     * Skips 3 bytes, reads one byte and skips 8 more, which is 12 bytes, the same 4 flag bytes
     * plus 8 centre bytes that encodeFlagsAndCoords writes ahead of its four points.
     */
    private DoubleArrayHolder parseDoubleArray(BitReader br) {
        final DoubleArrayHolder result = new DoubleArrayHolder();
        br.skipBytes(3);
        br.readByte();
        result.values = new double[8];
        int j = 0;
        br.skipBytes(8);
        for (int i = 0; i < 4; ++i) {
            final int x = br.readInt();
            final int y = br.readInt();
            // A pair of raw values both equal to 100 is treated as a sentinel: the whole result
            // becomes null, even if earlier points were already read.
            if (x == 100 && y == 100) {
                return null;
            }

            // The first integer of each pair goes to the odd slot and the second to the even slot,
            // matching the order in which encodeFlagsAndCoords writes a[i+1] before a[i].
            result.values[j] = y / 1E7;
            result.values[j + 1] = x / 1E7;
            j += 2;
        }

        return result;
    }

    /// Codec methods
    /*
     *
     * Protocol encode functions
     *
     */
    byte[] encodeStatusRequest(int code) {
        // Sends the id byte and a 16-bit code under message id 20; the code is cut to its low 16
        // bits by the cast.
        final PacketWriter pw = newPacket(7);
        pw.putByte((byte) -105);
        pw.putShort((short) code);
        return pw.finish((byte) 20);
    }

    /**
     * Expects a to hold at least eight values as four consecutive pairs; fewer throws
     * ArrayIndexOutOfBoundsException. The boolean becomes 0 when true and 1 when false.
     */
    byte[] encodeFlagsAndCoords(double[] a, boolean b) {
        final PacketWriter pw = newPacket(44);

        pw.putByte((byte) 1);
        pw.putByte((byte) 4);
        pw.putByte((byte) 1);
        pw.putByte((byte) (b ? 0 : 1));

        double d = 0.0;
        double d2 = 0.0;

        // Sums the even and odd entries separately so their averages can be written as the centre
        // point.
        for (int i2 = 0; i2 < 8; i2 += 2) {
            d += a[i2];
            d2 += a[i2 + 1];
        }

        // centre of the four points first, then each point
        pw.putInt((int) Math.round(d2 / 4.0 * 1.0E7));
        // Example: odd entries 10, 20, 30, 40 sum to 100, so the centre value written first is 100
        // / 4 * 1E7 = 250000000; values are rounded to the nearest integer before the int cast.
        pw.putInt((int) Math.round(d / 4.0 * 1.0E7));

        for (int i3 = 0; i3 < 8; i3 += 2) {
            final int i4 = i3 + 1;
            // Within each pair the odd entry is written before the even one, the same swap used
            // for the centre.
            pw.putInt((int) Math.round(a[i4] * 1.0E7));
            pw.putInt((int) Math.round(a[i3] * 1.0E7));
        }

        return pw.finish((byte) 48);
    }

    /**
     * Copies count bytes of data beginning at start into a packet of that size and closes it with
     * the given id; an out-of-range start or count fails inside the writer.
     */
    private byte[] encodeChunk(byte code, byte[] data, int start, int count) {
        final PacketWriter pw = newPacket(count);
        pw.putBytes(data, start, count);
        return pw.finish(code);
    }

    byte[] encodeWithPayload(byte code, short count, byte[] data) {
        // Writes the 16-bit count and then all of data; the count is sent as given and is not
        // checked against data's length.
        final PacketWriter pw = newPacket(130);
        pw.putShort(count);
        pw.putAll(data);
        return pw.finishWith(code, (byte) -55);
    }

    byte[] encodeByte(byte value) {
        // Builds a packet with no body; only the value and the fixed second byte given to
        // finishWith make up the message.
        return newPacket(0).finishWith(value, (byte) -54);
    }

    byte[] encodeRequest(byte code) {
        final PacketWriter pw = newPacket(2);
        pw.putByte(code);
        return pw.finish((byte) 1);
    }

    /**
     * Writes a single 32-bit value; the code and the fixed second byte both go to finishWith.
     */
    byte[] encodeByteInt(byte code, int value) {
        final PacketWriter pw = newPacket(4);
        pw.putInt(value);
        return pw.finishWith(code, (byte) -56);
    }

    /**
     * Always produces a 128-byte data block after the two 16-bit header fields. Only the low byte
     * of each int is kept, so 300 is sent as 44. If start is past the end of values, the block is
     * all zeros; count is written as given and does not limit how many values are copied.
     */
    byte[] encodeIntBlock(int code, int count, int[] values, int start) {
        final PacketWriter pw = newPacket(132);
        pw.putShort((short) code);
        pw.putShort((short) count);
        int written = 0;
        int index = start;
        while (written < 128 && index < values.length) {
            int val = values[index];
            pw.putByte((byte) val);
            written++;
            index++;
        }
        // pad the block to 128 bytes
        while (written < 128) {
            pw.putByte((byte) 0);
            written++;
        }
        return pw.finish((byte) 43);
    }

    /**
     * Only the low byte of vkid is sent. Longitude goes before latitude, each rounded from degrees
     * times 1E7, so 22.5 becomes 225000000.
     */
    byte[] encodePosition(int vkid, double lat, double lng) {
        final PacketWriter pw = newPacket(9);
        pw.putByte((byte) vkid);
        pw.putInt((int) Math.round(lng * 1.0E7));
        pw.putInt((int) Math.round(lat * 1.0E7));
        return pw.finish((byte) 11);
    }

    /**
     * Same layout as encodeCommandB: one byte and a 16-bit value under id 20; a level above 32767
     * wraps when cast to short.
     */
    byte[] encodeCommand(byte param, int level) {
        final byte sequence = param;
        final PacketWriter pw = newPacket(3);
        pw.putByte(sequence);
        pw.putShort((short) level);
        return pw.finish((byte) 20);
    }

    byte[] encodeCommandB(byte code, int value) {
        final PacketWriter pw = newPacket(3);
        pw.putByte(code);
        pw.putShort((short) value);
        return pw.finish((byte) 20);
    }

    /**
     * Writes the fields in exactly the order parseGeoConfig reads them, under id 14, the id that
     * parseGeoConfig handles. Pressure, heading and altitude are multiplied by 100 and truncated,
     * not rounded, so a pressure of 1013.259 is sent as 101325.
     */
    byte[] encodeSettings(BkRecord config) {
        final PacketWriter pw = newPacket(26);
        pw.putShort(config.hour);
        pw.putInt((int) Math.round(config.longitude * 1.0E7));
        pw.putInt((int) Math.round(config.latitude * 1.0E7));
        pw.putInt((int) (config.pressure * 100.0f));
        pw.putShort((short) (config.heading * 100.0f));
        pw.putByte((byte) config.minute);
        pw.putShort(config.day);
        pw.putByte((byte) config.month);
        pw.putShort(config.year);
        pw.putShort(config.second);
        pw.putShort((short) (config.altitude * 100.0f));
        return pw.finish((byte) 14);
    }

    /**
     * Two 32-bit floats under id 33; parseTwoBytes reads two floats in the same order.
     */
    byte[] encodeFloatPair(float value1, float value2) {
        final PacketWriter pw = newPacket(8);
        pw.putFloat(value1);
        pw.putFloat(value2);
        return pw.finish((byte) 33);
    }

    /**
     * The chunk goes out under id 113, the same id whose responses parseCounter turns into a raw
     * byte array.
     */
    byte[] encodeChunkRequest(byte[] data, int start, int count) {
        return encodeChunk((byte) 113, data, start, count);
    }

    byte[] encodeCommandC(byte code, int value) {
        final PacketWriter pw = newPacket(3);
        pw.putByte(code);
        pw.putShort((short) value);
        return pw.finish((byte) 23);
    }

    /**
     * Longitude first, then latitude, each times 1E7 and rounded; altitude is in thousandths, so
     * 12.3456 becomes 12346.
     */
    byte[] encodeCoordinates(double lat, double lng, double alt) {
        final PacketWriter pw = newPacket(12);
        pw.putInt((int) Math.round(lng * 1.0E7));
        pw.putInt((int) Math.round(lat * 1.0E7));
        pw.putInt((int) Math.round(alt * 1000.0d));
        return pw.finish((byte) 48);
    }

    byte[] encodeStaticCommand(byte code, int value) {
        final PacketWriter pw = newPacket(3);
        pw.putByte(code);
        pw.putShort((short) value);
        return pw.finish((byte) 22);
    }

    /**
     * Writes the packet's 16-bit param and 32-bit value and uses its msgId as the message id, so
     * Message30 and Message31 produce ids 30 and 31 through this one method.
     */
    byte[] encodePacket(BasePacket packet) {
        final PacketWriter pw = newPacket(6);
        pw.putShort(packet.param);
        pw.putInt(packet.value);
        return pw.finish(packet.msgId);
    }

    /**
     * The channel is cut to 16 bits while the value keeps all 32.
     */
    byte[] encodeSwitchCommand(byte code, int channel, int value) {
        final PacketWriter pw = newPacket(7);
        pw.putByte(code);
        pw.putShort((short) channel);
        pw.putInt(value);
        return pw.finish((byte) 20);
    }

    /**
     * The 20 bytes are laid out as naviId, height in hundredths, speed and width in hundredths,
     * spray divided by 100 and rounded (250 becomes 3), fixed as tenths plus 1000 (-2.5 becomes
     * 975), four skipped bytes, then naviType.
     */
    byte[] encodeWaterlineData(float height, float speed, float width, float spray, float fixed, int naviId, int naviType) {
        Log.v("wlconfig", "set wl data naviId: " + naviId + "naviType:" + naviType + " height:" + height + " speed:" + speed + " width:" + width + " spray:" + spray + " fixed:" + fixed);
        final PacketWriter pw = newPacket(20);
        pw.putInt(naviId);
        pw.putInt(Math.round(height * 100.0f));
        pw.putShort((short) Math.round(speed * 100.0f));
        pw.putShort((short) Math.round(width * 100.0f));
        pw.putByte((byte) Math.round(spray / 100.0f));
        pw.putShort((short) (fixed * 10.0F + 1000));
        pw.skip(4);
        pw.putByte((byte) naviType);
        return pw.finish((byte) 41);
    }

    /**
     * The on/off flag is encoded as 1 for on and 6 for off, followed by the full 32-bit distance.
     */
    byte[] encodeToggle(byte code, boolean on, int distance) {
        final PacketWriter pw = newPacket(7);
        pw.putByte(code);
        pw.putShort((short) (on ? 1 : 6));
        pw.putInt(distance);
        return pw.finish((byte) 20);
    }

    /**
     * Starts with four zero bytes. The value is in tenths and kept to one byte, so 12.5 becomes
     * 125 while 30.0 becomes 300 and keeps only its low 8 bits, 44.
     */
    byte[] encodeTimedCommand(int code, float value, int duration) {
        final PacketWriter pw = newPacket(10);
        pw.putInt(0);
        pw.putByte((byte) code);
        pw.putByte((byte) Math.round(value * 10.0f));
        pw.putInt(duration);
        return pw.finish((byte) 42);
    }

    byte[] encodeWhileCommand(byte code, short value) {
        final PacketWriter pw = newPacket(3);
        pw.putByte(code);
        pw.putShort(value);
        return pw.finish((byte) 21);
    }

    /**
     * The 29 bytes follow the field order of ConfigData except that heading, scaled by 100, is
     * written just before the final mode byte; altitude, width and heading are truncated after
     * scaling while coordinates are rounded.
     */
    byte[] encodeConfig(ConfigData config) {
        final PacketWriter pw = newPacket(29);
        pw.putShort(config.id);
        pw.putInt((int) Math.round(config.longitude * 1.0E7));
        pw.putInt((int) Math.round(config.latitude * 1.0E7));
        pw.putInt((int) (config.altitude * 100.0f));
        pw.putShort((short) (config.width * 100.0f));
        pw.putByte(config.flag);
        pw.putShort(config.count);
        pw.putByte(config.type);
        pw.putShort(config.version);
        pw.putShort(config.offset);
        pw.putInt((int) (config.heading * 100.0f));
        pw.putByte(config.mode);
        return pw.finish((byte) 40);
    }

    /**
     * Input to encodeConfig; coordinates are in degrees and altitude, width and heading in units
     * the encoder multiplies by 100.
     */
    static class ConfigData {
        short id;
        double longitude;
        double latitude;
        float altitude;
        float width;
        byte flag;
        short count;
        byte type;
        short version;
        short offset;
        float heading;
        byte mode;
    }

    /**
     * Produced by parseDataDown, which fills all three fields, and by parseSpan, which sets only
     * kind and payload so code keeps its default of 0.
     */
    static class DataDown {
        int kind;
        int code;
        byte[] payload;
    }

    /**
     * Fixes the message id at 30 so only param and value are supplied; encodePacket serialises it.
     */
    static class Message30 extends BasePacket {
        Message30(short param, int value) {
            super((byte) 30, param, value);
        }
    }

    static class Message31 extends BasePacket {
        Message31(short param, int value) {
            super((byte) 31, param, value);
        }
    }

    /**
     * A generic outgoing message of one 16-bit parameter and one 32-bit value; msgId selects the
     * message type when encodePacket finishes it.
     */
    static class BasePacket {
        byte msgId;
        short param;
        int value;

        BasePacket(final byte msgId, short param, int value) {
            this.msgId = msgId;
            this.param = param;
            this.value = value;
        }
    }

    /**
     * The first four bytes are read as text and compared with "VKZ1"; a match means the rest is a
     * list of 16-bit values, otherwise skip(4) is called before reading 32-bit values.
     */
    private PidInfo parseListAuto(BitReader br) {
        if (br.readString(4).equals("VKZ1")) {
            return parseShortList(br);
        } else {
            br.skip(4);
            return parseIntList(br);
        }
    }

    private PidInfo parseShortList(final BitReader br) {
        final List<ScanLine> items = new ArrayList<>();
        int counter = 1;
        // Reads until fewer than two bytes remain, so a trailing odd byte is ignored; entries are
        // numbered from 1 in arrival order.
        while (br.canRead(2)) {
            short value = br.readShort();
            items.add(new ScanLine(counter++, value));
        }
        return new PidInfo(items);
    }

    private PidInfo parseIntList(final BitReader br) {
        final List<ScanLine> items = new ArrayList<>();
        int counter = 1;
        // Reads until fewer than four bytes remain; up to three trailing bytes are ignored.
        while (br.canRead(4)) {
            int value = br.readInt();
            items.add(new ScanLine(counter++, value));
        }
        return new PidInfo(items);
    }

    /**
     * The first 8 entries of both tables are always read. The extended entries (8 to 15 of the
     * first table, 8 to 11 of the second) are read only when canRead(12) holds; otherwise they
     * stay 0 from array creation.
     */
    private ShortArrayPair parseShortTables(BitReader br) {
        final ShortArrayPair result = new ShortArrayPair();
        short[] table1 = new short[16];
        short[] table2 = new short[12];
        for (int i = 0; i < 8; ++i) {
            table1[i] = br.readShortValue();
        }
        for (int i = 0; i < 8; ++i) {
            table2[i] = br.readShortValue();
        }
        if (br.canRead(12)) {
            for (int i = 8; i < 16; ++i) {
                table1[i] = br.readShortValue();
            }
            for (int i = 8; i < 12; ++i) {
                table2[i] = br.readShortValue();
            }
        }
        result.first = table1;
        result.second = table2;
        return result;
    }

    /**
     * Builds a UTC timestamp from separate date fields: the year is an offset from 2000 and the
     * month is 1-based, hence month - 1 for Calendar.
     */
    private PosRecord parseGmtTime(BitReader br) {
        final PosRecord info = new PosRecord();
        info.status = br.readIntValue();
        short year = br.readShortValue();
        short month = br.readShortValue();
        short day = br.readShortValue();
        short hour = br.readShortValue();
        short minute = br.readShortValue();
        int ms = br.readIntValue();  // 需要转换为毫秒
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
        // The last field counts hundredths of a second: 4567 gives 45 seconds here and 67 * 10 =
        // 670 milliseconds below. Setting MILLISECOND is needed because getInstance starts from
        // the current time.
        cal.set(year + 2000, month - 1, day, hour, minute, ms / 100);
        cal.set(Calendar.MILLISECOND, ms % 100 * 10);
        info.timestamp = cal.getTimeInMillis();
        info.longitude = br.readInt() / 1.0E7d;
        info.latitude = br.readInt() / 1.0E7d;
        info.speed = br.readShort() / 10.0f;
        // The three shorts after speed and the final int after quality are consumed only so the
        // reader ends at the record's end.
        br.readShort();
        br.readShort();
        br.readShort();

        info.quality = br.readByte();
        br.readIntValue();

        return info;
    }

    /**
     * Consumes one byte and two shorts and returns an empty record; the values are not kept.
     */
    private EmptyRecordF parseFlaggedSkip(BitReader br) {
        EmptyRecordF result = new EmptyRecordF();
        br.readByte();
        br.readShort();
        br.readShort();
        return result;
    }

    /**
     * The two tables are interleaved on the wire, so bytes alternate between the first and the
     * second table for 16 rounds.
     */
    private ByteArrayPair parseByteTables(BitReader br) {
        final ByteArrayPair result = new ByteArrayPair();
        byte[] table1 = new byte[16];
        byte[] table2 = new byte[16];
        for (int i = 0; i < 16; ++i) {
            table1[i] = br.readByte();
            table2[i] = br.readByte();
        }
        result.first = table1;
        result.second = table2;
        return result;
    }

    /**
     * Takes every byte left in the message as is; no length field is read.
     */
    private ByteHolder parseCounter(BitReader br) {
        final ByteHolder result = new ByteHolder();
        result.data = br.readRemaining();
        return result;
    }

    /**
     * Only the two shorts after the leading long and int are kept as start and end; the trailing
     * short is consumed.
     */
    private Range parseStringPair(BitReader br) {
        Range result = new Range();
        String earliestDate = String.valueOf(br.readLong());
        br.readInt();
        result.start = br.readShort();
        result.end = br.readShort();
        br.readShort();
        return result;
    }

    /**
     * The first 16 bytes are skipped before the date fields. Fields are interpreted in the fixed
     * GMT+8 zone, with the year offset from 2000 and a 1-based month; milliseconds are cleared so
     * the result has whole seconds.
     */
    private SortieTime parseSortieTime(BitReader br) {
        br.skipBytes(16);
        short year = br.readShortValue();
        short month = br.readShortValue();
        short day = br.readShortValue();
        short hour = br.readShortValue();
        short minute = br.readShortValue();
        short second = br.readShortValue();
        Log.d("VKProtocol", String.format("sortie: %d/%d/%d %d:%d:%d", year, month, day, hour, minute, second));
        SortieTime info = new SortieTime();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        cal.set(Calendar.YEAR, year + 2000);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        info.timeMillis = cal.getTimeInMillis();
        return info;
    }

    /**
     * Unlike parseDataDown, no length or code is read: everything after the kind becomes the
     * payload.
     */
    private DataDown parseSpan(BitReader br) {
        final DataDown info = new DataDown();
        info.kind = br.readIntValue();
        info.payload = br.readRemaining();
        return info;
    }

    /**
     * Of the many fields, only the first int-sized value after the leading long, the fourth one
     * and the final byte are kept as start, depth and end.
     */
    private Node parseTriple(BitReader br) {
        final Node info = new Node();
        br.readLong();
        info.start = br.readIntValue();
        br.readIntValue();
        br.readIntValue();
        info.depth = br.readIntValue();
        br.readIntValue();
        br.readIntValue();
        info.end = br.readByte();
        return info;
    }

    /**
     * The version block has fixed widths: a 10-character name, numeric version code as decimal
     * text, major and minor, 15 skipped bytes, two 10-character fields, patch, 40 skipped bytes, a
     * 20-character mission id, a 10-character signature, then build and revision.
     */
    private MissionInfo parseSettings(BitReader br) {
        final MissionInfo info = new MissionInfo();
        info.versionName = br.readString(10);
        info.versionCode = String.valueOf(br.readInt());
        info.major = br.readInt();
        info.minor = br.readInt();
        br.skipBytes(15);
        info.channel = br.readFixedString(10);
        info.platform = br.readFixedString(10);
        info.patch = br.readInt();
        br.skipBytes(40);
        info.missionId = br.readFixedString(20);  // detail info
        info.signature = br.readFixedString(10);
        info.build = br.readInt();
        info.revision = br.readInt();
        return info;
    }

    /**
     * Only the first int is placed in the result; the remaining reads move the reader through the
     * rest of the message.
     */
    private IntValue parseCoordHeader(BitReader br) {
        final IntValue result = new IntValue();
        result.value = br.readInt();
        br.readInt();
        br.readShort();
        int scaled = br.readShort() / 100;
        br.readByte();
        int adjusted = (br.readIntValue() - 1000) / 10;
        return result;
    }

    private ShortPair parseSlotPair(BitReader br) {
        final ShortPair result = new ShortPair();
        result.first = br.readShort();
        result.second = br.readShort();
        return result;
    }

    /**
     * Coordinates are read second-first, then the two tenth-scaled values only when eight more
     * bytes remain. Shorter messages get -1000 in both floats, which callers can test to tell the
     * two forms apart.
     */
    private AbRecord parseFloatGroup(BitReader br) {
        final AbRecord record = new AbRecord();
        record.shortValue = br.readShort();
        record.secondDouble = br.readInt() / 10000000.0d;
        record.firstDouble = br.readInt() / 10000000.0d;
        if (br.canRead(8)) {
            record.firstFloat = br.readInt() / 10.0f;
            record.secondFloat = br.readInt() / 10.0f;  // val/10
        } else {
            record.firstFloat = -1000;
            record.secondFloat = -1000;
        }
        return record;
    }

    /**
     * Consumes a fixed 75-byte body and returns an empty record.
     */
    private EmptyRecord parseEmptyB(BitReader br) {
        EmptyRecord result = new EmptyRecord();
        br.readBytes(75);  // skip
        return result;
    }

    private IndexedValue parseByteShortPair(BitReader br) {
        final IndexedValue result = new IndexedValue();
        result.tag = br.readByte();
        result.index = br.readShort();
        return result;
    }

    /**
     * Same marker test as parseListAuto, but entries go through createEntry so known types gain a
     * scaled value.
     */
    private TrackList parseSeriesAuto(BitReader br) {
        if (br.readString(4).equals("VKZ1")) {
            return parseSeriesV2(br);
        } else {
            br.skip(4);
            return parseSeriesLegacy(br);
        }
    }

    /**
     * The counter is the entry's 1-based position, and createEntry uses it as the entry type, so
     * the third value read is always treated as type 3.
     */
    private TrackList parseSeriesV2(final BitReader br) {
        final List<ScanLine> items = new ArrayList<>();
        short counter = 1;
        while (br.canRead(2)) {
            int value = br.readShort();
            items.add(createEntry(counter++, value));
        }
        return new TrackList(items);
    }

    private TrackList parseSeriesLegacy(final BitReader br) {
        final List<ScanLine> items = new ArrayList<>();
        short counter = 1;
        while (br.canRead(4)) {
            int value = br.readInt();
            items.add(createEntry(counter++, value));
        }
        return new TrackList(items);
    }

    // some entry types carry a scaled value next to the raw one
    private static ScanLine createEntry(int type, int raw) {
        // Listed types are in tenths: raw 37 for type 16 gives 3.7. Type 28 is offset by 1000 and
        // in thousandths: raw 1250 gives 0.25. Other types keep only the raw value.
        switch (type) {
            case 5:
            case 7:
            case 9:
            case 16:
            case 17:
            case 18:
            case 23:
            case 24:
            case 34:
            case 68:
                return new ScanLine(type, raw, raw / 10.0f);
            case 28:
                return new ScanLine(type, raw, (raw - 1000) / 1000.0f);
            default:
                return new ScanLine(type, raw);
        }
    }

    /** Whether a status payload matches its checksum. */
    boolean isValid(byte[] payload, int checksum) {
        return CrcUtils.crc16(payload, 0, payload.length) == (checksum & 0xFFFF);
    }

    // inverse of the scaling in createEntry
    static int encodeEntryValue(int type, float value) {
        // Example: type 16 with 3.7 gives 37, and type 28 with 0.25 gives 250 + 1000 = 1250, both
        // of which createEntry maps back. The default case truncates toward zero, so 2.9 becomes
        // 2.
        switch (type) {
            case 5:
            case 7:
            case 9:
            case 16:
            case 17:
            case 18:
            case 23:
            case 24:
            case 34:
            case 68:
                return Math.round(value * 10.0f);
            case 28:
                return Math.round(value * 1000.0f) + 1000;
            default:
                return (int) value;
        }
    }

    /**
     * Enabled is true unless both coordinates are exactly zero; the second integer (latitude) goes
     * to offset and the first (longitude) to value, each divided by 1E7.
     */
    private DoubleRecord parseFlagPair(BitReader br) {
        final DoubleRecord info = new DoubleRecord();
        info.count = br.readByte();
        int lng = br.readInt();
        int lat = br.readInt();
        info.enabled = (lat != 0) || (lng != 0);
        info.offset = lat / 1.0E7d;
        info.value = lng / 1.0E7d;
        return info;
    }

    /**
     * Reads three bytes and compares them with fixed values. On a match exactly three bytes are
     * consumed; on a mismatch a fourth byte is skipped, so both paths leave the reader at a known
     * position for the parser that follows.
     */
    private static boolean startsWithVf(BitReader br) {
        byte b1 = br.readByte();
        byte b2 = br.readByte();
        byte b3 = br.readByte();
        if (b1 == 86 && b2 == 75 && b3 == 49) {
            return true;
        }
        br.skipBytes(1);
        return false;
    }

    /**
     * The header test decides the layout: a match selects the multi-record form, otherwise the
     * older single-record form.
     */
    private RecordContainer parseSetAuto(BitReader br) {
        if (startsWithVf(br)) {
            return parseSetV2(br);
        } else {
            return parseSetV1(br);
        }
    }

    /**
     * Produces a list holding exactly one record; scale is in thousandths and bias in tenths.
     */
    private RecordContainer parseSetV1(BitReader br) {
        final List<ParamRecord> records = new ArrayList<>();
        final ParamRecord record = new ParamRecord();

        record.size = br.readIntValue();
        record.scale = br.readIntValue() / 1000.0f;
        record.bias = br.readIntValue() / 10.0f;

        record.flags = br.readByte();
        record.type = br.readShortValue();
        record.kind = br.readShortValue();

        // 14 coefficient slots are always present, extra ones follow the name
        final int order = br.readByte();
        if (order > 0) {
            record.coefficients = new float[order];
            // Fourteen 2-byte slots always follow, 28 bytes in all: the first order slots are
            // decoded, the rest skipped. Example: order 3 reads slots 0 to 2 and skips 11 slots.
            for (int i = 0; i < 14; ++i) {
                if (i < order) {
                    record.coefficients[i] = br.readIntValue() / 1000.0f;
                } else {
                    br.skipBytes(2);
                }
            }
        } else {
            br.skipBytes(28);
        }
        record.name = br.readFixedString(20);
        record.offset = br.readIntValue() / 100.0f;  // val/100

        // Coefficients beyond the fourteenth come after the name and offset. Example: order 16
        // fills indexes 0 to 13 from the slots and 14 and 15 here.
        if (order > 14) {
            for (int i = 14; i < order; ++i) {
                record.coefficients[i] = br.readIntValue() / 1000.0f;
            }
        }
        records.add(record);
        return new RecordContainer(records);
    }

    /**
     * The record count is a signed byte, so a negative count yields an empty list. Each record
     * lists its coefficients first, then the name and numeric fields; here scale is in hundredths,
     * unlike the thousandths of the older form.
     */
    private RecordContainer parseSetV2(BitReader br) {
        final List<ParamRecord> records = new ArrayList<>();
        int count = br.readByte();

        for (int x = 0; x < count; x++) {
            final ParamRecord record = new ParamRecord();
            // Clamping to zero keeps a negative order from creating a negative-size array; such a
            // record just has no coefficients.
            int order = Math.max(0, br.readByte());

            record.coefficients = new float[order];
            for (int i = 0; i < order; ++i) {
                record.coefficients[i] = br.readIntValue() / 1000.0f;
            }

            record.name = br.readFixedString(20);

            record.size = br.readIntValue();

            record.scale = br.readIntValue() / 100.0f;
            record.offset = br.readShort() / 100.0f;  // val/100
            record.bias = br.readIntValue() / 10.0f;

            record.flags = br.readByte();
            record.type = br.readShortValue();
            record.kind = br.readShortValue();
            records.add(record);
        }

        return new RecordContainer(records);
    }

    /**
     * The first value is not read from the reader: it is the message length handed in by the
     * dispatcher.
     */
    private IntPair parseTagged(BitReader br, final int head) {
        final IntPair result = new IntPair();
        result.first = head;
        result.second = br.readShortValue();
        return result;
    }

    /**
     * The field order here is the one encodeSettings writes. Pressure, heading and altitude are
     * hundredths and the coordinates use the 1E7 scale.
     */
    private BkRecord parseGeoConfig(BitReader br) {
        BkRecord info = new BkRecord();
        info.hour = br.readShort();
        info.longitude = br.readInt() / 1E7d;
        info.latitude = br.readInt() / 1E7d;
        info.pressure = br.readInt() / 100.0f;
        info.heading = br.readShort() / 100.0f;
        info.minute = br.readByte();
        info.day = br.readShort();
        info.month = br.readByte();
        info.year = br.readShort();
        info.second = br.readShort();
        info.altitude = br.readShort() / 100.0f;
        return info;
    }

    /**
     * The length field limits the payload only when it is non-negative and that many bytes remain;
     * otherwise the payload is whatever is left, so a short message still yields a record.
     */
    private DataDown parseDataDown(BitReader br) {
        final DataDown record = new DataDown();
        record.kind = br.readInt();
        int length = br.readShortValue();  // 长度
        record.code = br.readInt();
        if (length >= 0 && br.canRead(length)) {
            record.payload = br.readBytes(length);
        } else {
            record.payload = br.readRemaining();
        }
        return record;
    }

    /**
     * A flat block of alternating byte and 16-bit status fields; superValue, catchValue and
     * finalValue are in tenths, all others are kept raw.
     */
    private ExtendedRecord parseStatusBlock(BitReader br) {
        final ExtendedRecord record = new ExtendedRecord();
        record.classCode = br.readByte();
        record.throwCode = br.readShortValue();
        record.forCode = br.readByte();
        record.tryCode = br.readShortValue();
        record.nativeCode = br.readShortValue();
        record.ifCode = br.readByte();
        record.superValue = br.readShortValue() / 10.0f;
        record.elseCode = br.readByte();
        record.catchValue = br.readShortValue() / 10.0f;
        record.newCode = br.readByte();
        record.finalValue = br.readShortValue() / 10.0f;
        record.breakCode = br.readByte();
        record.importCode = br.readShortValue();
        record.constCode = br.readByte();
        record.gotoCode = br.readShort();
        record.returnCode = br.readShort();
        record.publicCode = br.readShort();
        record.doCode = br.readByte();
        record.whileCode = br.readShort();
        record.caseCode = br.readShort();
        record.thisCode = br.readShort();
        return record;
    }

    /**
     * The leading byte is skipped, then coefficient, velocity in tenths and the group count are
     * kept as batch header values. The point count alone controls the loop, so a count of zero or
     * less gives an empty list.
     */
    private Batch parseGroupList(BitReader br) {
        final List<CodewordPoint> points = new ArrayList<>();
        br.skipBytes(1);
        short coeff = br.readShortValue();
        float velocity = br.readShort() / 10.0f;

        short groupCount = br.readShortValue();
        short pointCount = br.readShortValue();
        for (int i = 0; i < pointCount; ++i) {
            final CodewordPoint point = new CodewordPoint();
            point.y = br.readByte();
            point.value = br.readInt();
            point.x = br.readShort();
            point.score = br.readShortValue() / 10.0f;
            point.weight = br.readShortValue() / 10.0f;
            point.distance = br.readShortValue() / 10.0f;
            points.add(point);
        }
        return new Batch(coeff, velocity, groupCount, points);
    }

    /**
     * A fixed-order record; ratio and weight are in tenths, labelB is an 8-character text field
     * and labelA is the decimal text of a 32-bit integer.
     */
    private MultiRecord parseTelemetry(BitReader br) {
        final MultiRecord record = new MultiRecord();

        record.flagB = br.readByte();
        record.countC = br.readIntValue();
        record.countE = br.readIntValue();
        record.ratio = br.readIntValue() / 10.0f;
        record.weight = br.readShort() / 10.0f;
        record.countB = br.readInt();
        record.countD = br.readIntValue();
        record.countA = br.readIntValue();
        record.flagA = br.readByte();
        record.codeA = br.readShort();
        record.codeB = br.readShortValue();
        record.codeC = br.readShort();
        record.codeD = br.readShort();
        record.codeE = br.readShort();
        record.labelB = br.readFixedString(8);
        record.labelA = String.valueOf(br.readInt());
        record.flagC = br.readByte();

        return record;
    }

    /**
     * Reads two 32-bit floats, X then Y, in the order encodeFloatPair writes them.
     */
    private PointF2 parseTwoBytes(BitReader br) {
        final PointF2 info = new PointF2();
        info.pointX = br.readFloat();
        info.pointY = br.readFloat();
        return info;
    }

    /**
     * Milliseconds since the epoch, built by parseSortieTime from fields read in the GMT+8 zone.
     */
    static class SortieTime {
        long timeMillis;  // 起飞时间
    }

    /**
     * Result of message id 1: a single value read by parseSingleValue.
     */
    static class ValueHolder {
        int value;
    }

    /**
     * Result of parseByteShortPair: a one-byte tag and a 16-bit index.
     */
    static class IndexedValue {
        byte tag;
        short index;
    }
}

/*
 * Splits a byte stream into frames that start with one of two fixed text headers, checks each
 * frame's checksum and acts on the command byte, and writes outgoing requests to the sink. Bytes
 * that do not form a valid frame collect in the inherited pass-through buffer and go on to an
 * NmeaParser, whose fixes and station text return as listener status. Whatever the NMEA parser
 * does not consume is forwarded as a packet tagged with the drone index found most recently. Most
 * outgoing requests are the first header plus a trailing checksum, and startSession may start a
 * two-second heartbeat timer that endSession cancels.
 */
package telemetry;

import app.geo.ProtocolCodec;
import app.usb.Link;
import gps.GpsFix;
import java.util.Timer;
import java.util.TimerTask;

public class DroneProtocol extends ByteFrameParser implements Drone {

    /**
     * A header's position in this array is the value kept in headerIndex; the matching entry in
     * headerOffsets keeps the header-matching states of the two headers apart, so state minus that
     * offset is the position within the header being compared.
     */
    private static final byte[][] headers = {"fengyingdianzi:".getBytes(), "GALBEDEX:".getBytes()};
    private static final int[] headerOffsets = {0, 100};
    private final NmeaParser nmeaParser;
    private Timer heartbeatTimer;
    /**
     * expectedLength is the whole frame size in payload bytes, derived from the length byte;
     * headerIndex records which header the current frame began with; droneIndex tags the packets
     * forwarded from receive.
     */
    private int expectedLength = 0, headerIndex = 0, droneIndex = 0;
    private final byte[] emptyPayload = {}, emptyBody = {};

    private static final String[] typeNamesC2 = {"", "", "", "", "", "", "", "", "", ""};
    private static final String[] typeNamesA2 = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    private static final String[] typeNamesE2 = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    private final Link.Sink output;
    private boolean linked = false;
    private final Reporter listener;
    private short sequence = 0;

    public DroneProtocol(Link.Sink output, Reporter listener) {
        // 0xFF + 19 - 1 = 273 is the largest possible frame: a 15-byte header, the command and
        // length bytes, a 255-byte body and the checksum byte.
        super(0xFF + 19 - 1);
        this.output = output;
        this.listener = listener;
        // Any station text marks the link as up, which changes what startSession sends.
        nmeaParser = new NmeaParser(new NmeaParser.Listener() {
            @Override
            public void onText(String text) {
                linked = true;
                listener.onStatus("", text);
            }

            @Override
            public void onFix(GpsFix fix) {
                listener.onStatus("location", fix);
            }
        });
    }

    @Override
    public byte[] receive(byte[] data) {
        // The base parser returns the bytes that were outside valid frames; these go to the NMEA
        // parser, and what it leaves over is reported as a packet for droneIndex, while null is
        // returned so no bytes travel further from this handler.
        byte[] received = super.receive(data);
        if (received != null) {
            byte[] fixPacket = nmeaParser.receive(received);
            if (fixPacket != null)
                listener.onPacket(droneIndex, fixPacket);
        }
        return null;
    }

    // States below 15 (and from 101 on) match the header, 15 and 16 take the command and
    // length bytes that follow either header, 17 collects the body up to and including the checksum
    @Override
    public void parse(byte[] data) {
        for (byte b : data)
            switch (state) {
                case 0:
                    // A byte matching the first byte of either header starts a frame; storeByte
                    // advances state by one, and the assignment after it sets the header's own
                    // starting state, 1 or 101, while any other byte goes to pass-through.
                    if (b == headers[0][0]) {
                        storeByte(b);
                        state = 1;
                        headerIndex = 0;
                        break;
                    }
                    if (b == headers[1][0]) {
                        storeByte(b);
                        state = headerOffsets[1] + 1;
                        headerIndex = 1;
                        break;
                    }
                    appendByte(b);
                    break;

                // Command byte; storeByte moves on to the length state.
                case 15:
                    storeByte(b);
                    break;

                case 16:
                    storeByte(b);
                    // The size counts header, command and length bytes, body and checksum: with
                    // the 9-byte second header and a length byte of 4 it is 4 + 9 + 2 + 1 = 16.
                    expectedLength = (b & 0xFF) + headers[headerIndex].length + 2 + 1;
                    break;

                case 17:
                    payload[count++] = b;
                    // On the last byte a good frame is dispatched and dropped without reaching
                    // pass-through, while a frame with a bad checksum is moved there by endFrame
                    // so its bytes still reach the NMEA parser.
                    if (count == expectedLength) {
                        if (checksumOk())
                            dispatchCommand(payload[headers[headerIndex].length] & 0xFF);
                        else
                            endFrame();
                        state = 0;
                        count = 0;
                    }
                    break;

                default:
                    // Still inside a header: with the second header, state 103 compares the byte
                    // at index 3.
                    int offset = state - headerOffsets[headerIndex];
                    if (b == headers[headerIndex][offset]) {
                        storeByte(b);
                        // Once the whole header is stored the command byte comes next.
                        if (state - headerOffsets[headerIndex] == headers[headerIndex].length)
                            state = 15;
                        break;
                    }
                    // On a mismatch, a byte that could open a header restarts the frame from it
                    // and pushes the partial frame to pass-through; any other byte goes there
                    // together with the partial frame.
                    if (b == headers[0][0]) {
                        startFrame(b, 1);
                        headerIndex = 0;
                        break;
                    }
                    if (b == headers[1][0]) {
                        startFrame(b, 101);
                        headerIndex = 1;
                        break;
                    }
                    appendByte(b);
                    break;
            }
    }

    private void dispatchCommand(int cmd) {
        // body is where the body starts, after header, command and length, so the length byte sits
        // just before it.
        int body = headers[headerIndex].length + 2;
        int length = payload[body - 1] & 0xFF;
        // A two-byte body of 0x4E 0x4F is reported as an error state and no command handler runs.
        if (length == 0x02 && payload[body] == 0x4E && payload[body + 1] == 0x4F) {
            listener.onStatus("state", "error");
            return;
        }
        // Commands other than these five are ignored.
        switch (cmd) {
            case 0xB4:
                reportText(payload, length);
                break;
            case 0xAC:
                findDrone(payload, length);
                break;
            case 0xA2:
                reportType(payload, length, typeNamesA2, 6);
                break;
            case 0xC2:
                reportType(payload, length, typeNamesC2, 6);
                break;
            case 0xE2:
                reportType(payload, length, typeNamesE2, 5);
                break;
        }
    }

    private boolean checksumOk() {
        // The last stored byte is the checksum, compared with ByteUtil.checksum taken over the
        // count - 1 bytes before it.
        return ByteUtil.checksum(payload, count - 1) == payload[count - 1];
    }

    /**
     * Output is prefix, then suffix, then one checksum byte over every byte before it, so the
     * first header with an empty suffix gives a 16-byte frame.
     */
    private byte[] appendChecksum(byte[] prefix, byte[] suffix) {
        byte[] written = new byte[prefix.length + suffix.length + 1];
        System.arraycopy(prefix, 0, written, 0, prefix.length);
        System.arraycopy(suffix, 0, written, prefix.length, suffix.length);
        written[written.length - 1] = ByteUtil.checksum(written, written.length - 1);
        return written;
    }

    @Override
    public void sendPayload(int cmd, byte[] data) {
        output.write(data);
    }

    /**
     * Codes are 1-based: code 1 maps to texts[0], and 0 or anything past the end of the table
     * yields an empty string.
     */
    private String resolveType(int code, String[] texts) {
        if (code < 1 || code > texts.length)
            return "";
        return texts[code - 1];
    }

    /**
     * Layout is sync bytes 0x55 0x66 at 0-1, the constant 1 at 2, body length at 3-4, sequence
     * number at 5-6, message type at 7, body from 8, then a 16-bit checksum of all earlier bytes;
     * a 4-byte body gives a 14-byte frame with the checksum at 12-13.
     */
    private byte[] buildFrame(int messageType, byte[] data) {
        // null data is sent as an empty body.
        int bodyLength = data != null ? data.length : 0;
        byte[] frame = new byte[2 + 3 + 2 + bodyLength + 3];
        frame[0] = (byte) 0x55;
        frame[1] = (byte) 0x66;
        frame[2] = (byte) 1;
        ProtocolCodec.ByteWriter.putShort(frame, 3, (short) bodyLength);
        // The sequence number goes up with every frame built and wraps as a short.
        ProtocolCodec.ByteWriter.putShort(frame, 5, sequence++);
        frame[7] = (byte) messageType;
        if (bodyLength > 0)
            System.arraycopy(data, 0, frame, 8, bodyLength);
        ProtocolCodec.ByteWriter.putShort(frame, 8 + bodyLength, (short) ByteUtil.checksum16(frame, 0, 8 + bodyLength));
        return frame;
    }

    private void findDrone(byte[] data, int length) {
        // Only a four-byte body is examined; the first slot holding 0x03 or 0x01 becomes
        // droneIndex and is reported, and if none matches the previous index stays.
        if (length != 4) return;
        for (int i = 0, j = headers[headerIndex].length + 2; i < 4; i++, j++)
            if (data[j] == 0x03 || data[j] == 0x01) {
                listener.onStatus("drone", droneIndex = i);
                return;
            }
    }

    private void reportText(byte[] data, int length) {
        String message = ProtocolCodec.readString(data, headers[headerIndex].length + 2, length);
        listener.onStatus("", message);
    }

    private void reportType(byte[] data, int length, String[] table, int stride) {
        // Bodies shorter than 0x30 (48) bytes are ignored; otherwise four codes are read from the
        // body start at the given stride, 6 for A2 and C2 or 5 for E2, looked up in the table and
        // joined.
        if (length < 0x30) return;
        int i = headers[headerIndex].length + 2;
        StringBuilder position = new StringBuilder();
        for (int n = 0; n < 4; n++) {
            position.append(resolveType(data[i] & 0xFF, table));
            i += stride;
        }
        String result = position.toString();
        if (result.equals(""))
            listener.onStatus("type", "");
        else if (result.equals(""))
            listener.onStatus("type", "");
        else
            listener.onStatus("type", "none");
    }

    private void sendReceiverAck() {
        byte[] empty = {};
        byte[] reply = appendChecksum(headers[0], empty);
        output.write(reply);
    }

    private void sendTypeAck(String param) {
        byte[] body = {};
        if (param.equals(""))
            body[3] = 1;
        else if (param.equals(""))
            body[2] = 1;
        else
            return;
        byte[] reply = appendChecksum(headers[0], body);
        output.write(reply);
    }

    @Override
    public void sendCommand(String action, String param) {
        switch (action) {
            case "receiver":
                sendReceiverAck();
                break;

            case "type":
                sendTypeAck(param);
                break;

        }
    }

    @Override
    public void resetSettings() {
        // Reset does the same as ending the session: one request is written and the heartbeat
        // stops.
        endSession();
    }

    @Override
    public void requestStatus() {
        byte[] data = {};
        byte[] frame = appendChecksum(headers[0], data);
        output.write(frame);
    }

    @Override
    public void startSession() {
        // After station text has arrived, a single request is written; before that, a timer writes
        // a request at once and then every 2000 ms until endSession cancels it.
        if (linked) {
            if (output != null) {
                byte[] frame = appendChecksum(headers[0], emptyBody);
                output.write(frame);
            }
        } else {
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new TimerTask() {
                public void run() {
                    if (output != null) {
                        byte[] frame = appendChecksum(headers[0], emptyPayload);
                        output.write(frame);
                    }
                }
            }, 0, 2000);
        }
    }

    @Override
    public void requestSettings() {
        if (output != null) {
            byte[] frame = appendChecksum(headers[0], emptyBody);
            output.write(frame);
        }
    }

    @Override
    public void requestVersion() {
        byte[] data = {};
        byte[] frame = appendChecksum(headers[0], data);
        output.write(frame);
    }

    @Override
    public void endSession() {
        if (output != null) {
            byte[] frame = appendChecksum(headers[0], new byte[]{});
            output.write(frame);
        }
        // Clearing the reference lets a later startSession create a fresh timer.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    public void sendPayload(byte[] data) {
        // Uses the binary frame from buildFrame with message type 58, unlike the
        // header-plus-checksum requests.
        byte[] frame = buildFrame(58, data);
        output.write(frame);
    }

    public void sendRaw(byte[] frame) {
        output.write(frame);
    }

    @Override
    public void forwardRtcm(byte[] rtcm) {
        output.write(rtcm);
    }

    @Override
    public void sendRtcm(byte[] rtcm) {
        output.write(rtcm);
    }

    /** Drops a partly received frame. */
    public void clearBuffer() {
        state = 0;
        count = 0;
    }
}

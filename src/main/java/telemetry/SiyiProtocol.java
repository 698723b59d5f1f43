package telemetry;

import app.geo.ProtocolCodec;
import app.usb.Link;
import java.nio.charset.StandardCharsets;

/**
 * The SiYi radio controller's framing: {@code 55 66 ctrl len16 seq16 cmd body crc16}, as
 * DroneProtocol writes its payload frames. Drone bytes travel in frames of type 58; any other
 * valid frame from the controller (but an answer) reports the link as connected (2). Its frames, an
 * ASCII body where there is one: 0 heartbeat, 1 version (answered with its text, reported as "id"),
 * 2 settings (answered "name=value,...", reported as "pdt"), 3 reset of the settings, 4 a command
 * "name=value" (pdt, rtk, gps: "1" on, "0" off), 5 end of the session.
 */
public class SiyiProtocol implements Drone {

    private static final int PAYLOAD = 58;
    private static final int HEARTBEAT = 0;
    private static final int VERSION = 1;
    private static final int SETTINGS = 2;
    private static final int RESET = 3;
    private static final int COMMAND = 4;
    private static final int END = 5;

    private final Link.Sink output;
    private final Reporter listener;
    /**
     * Room for the largest frame: 8 header bytes, a body of up to 0xFFFF bytes as the 16-bit
     * length allows, and 2 CRC bytes.
     */
    private final byte[] frame = new byte[8 + 0xFFFF + 2];
    private int count = 0;
    /**
     * Wraps past 32767 to negative values; only its 16 bits go out in a frame.
     */
    private short sequence = 0;

    public SiyiProtocol(Link.Sink output, Reporter listener) {
        this.output = output;
        this.listener = listener;
    }

    /**
     * Header is 55 66, ctrl 1, length at 3, sequence at 5, type at 7; the body starts at 8 and the
     * CRC covers all before it. An empty heartbeat is 10 bytes.
     */
    private byte[] buildFrame(int type, byte[] data) {
        byte[] out = new byte[8 + data.length + 2];
        out[0] = 0x55;
        out[1] = 0x66;
        out[2] = 1;
        // The body length must fit 16 bits to go in this field.
        ProtocolCodec.ByteWriter.putShort(out, 3, (short) data.length);
        ProtocolCodec.ByteWriter.putShort(out, 5, sequence++);
        out[7] = (byte) type;
        System.arraycopy(data, 0, out, 8, data.length);
        ProtocolCodec.ByteWriter.putShort(out, 8 + data.length, (short) ByteUtil.checksum16(out, 0, 8 + data.length));
        return out;
    }

    @Override
    public byte[] receive(byte[] data) {
        for (byte b : data) {
            // A stray byte restarts the search, but a 0x55 is kept as a new start: 55 55 66 syncs
            // on the second 55.
            if ((count == 0 && b != 0x55) || (count == 1 && b != 0x66)) {
                count = b == 0x55 ? 1 : 0;
                if (count == 1) frame[0] = b;
                continue;
            }
            frame[count++] = b;
            // The length field is only known once the 8 header bytes are in.
            if (count < 8) continue;
            int length = ProtocolCodec.ByteWriter.readShort(frame, 3) & 0xFFFF;
            if (count < 8 + length + 2) continue;
            // Reset before the CRC check, so a frame that fails it is dropped and the next byte
            // starts a new search.
            count = 0;
            int crc = ProtocolCodec.ByteWriter.readShort(frame, 8 + length) & 0xFFFF;
            if (crc != ByteUtil.checksum16(frame, 0, 8 + length)) continue;
            if ((frame[7] & 0xFF) == PAYLOAD) {
                byte[] body = new byte[length];
                System.arraycopy(frame, 8, body, 0, length);
                listener.onPacket(0, body);
            } else if ((frame[7] & 0xFF) == VERSION || (frame[7] & 0xFF) == SETTINGS) {
                // Bodies are read as ASCII text.
                listener.onStatus(frame[7] == VERSION ? "id" : "pdt", new String(frame, 8, length, StandardCharsets.US_ASCII));
            } else {
                // Any other frame that passes the CRC, heartbeats included, reports connected (2).
                listener.onStatus("connection", 2);
            }
        }
        return null;
    }

    @Override
    public void sendPayload(int droneId, byte[] data) {
        // droneId is ignored: all drone bytes go in type 58 frames.
        output.write(buildFrame(PAYLOAD, data));
    }

    @Override
    public void forwardRtcm(byte[] rtcm) {
        output.write(buildFrame(PAYLOAD, rtcm));
    }

    @Override
    public void sendRtcm(byte[] rtcm) {
        // No session state is kept, so corrections go out as soon as they arrive.
        forwardRtcm(rtcm);
    }

    @Override
    public void startSession() {
        output.write(buildFrame(HEARTBEAT, new byte[0]));
    }

    @Override
    public void requestStatus() {
        // A status request is a heartbeat; the controller's reply is what reports the connection.
        startSession();
    }

    @Override
    public void sendCommand(String name, String value) {
        // The body is name=value in ASCII, such as rtk=1; characters outside ASCII are sent as
        // '?'.
        output.write(buildFrame(COMMAND, (name + "=" + value).getBytes(StandardCharsets.US_ASCII)));
    }

    @Override
    public void endSession() {
        output.write(buildFrame(END, new byte[0]));
    }

    @Override
    public void requestVersion() {
        output.write(buildFrame(VERSION, new byte[0]));
    }

    @Override
    public void requestSettings() {
        output.write(buildFrame(SETTINGS, new byte[0]));
    }

    @Override
    public void resetSettings() {
        output.write(buildFrame(RESET, new byte[0]));
    }
}

/*
 * Before any radio controller is recognised, this protocol passes raw bytes both ways, with no
 * framing. Everything received is reported as a packet of drone 0. Payloads and both RTCM paths go
 * to the sink unchanged, whatever the drone index or session state. The command, session, status,
 * version and settings calls send nothing.
 */
package telemetry;

import app.usb.Link;

/**
 * The protocol in use before a radio controller is recognised: bytes pass both ways as they are,
 * the received ones to drone 0.
 */
public class DefaultProtocol implements Drone {

    private final Link.Sink output;
    private final Reporter listener;

    public DefaultProtocol(Link.Sink output, Reporter listener) {
        this.output = output;
        this.listener = listener;
    }

    @Override
    public byte[] receive(byte[] data) {
        // The whole chunk goes to drone 0 as it arrived, with no buffering, so one packet is
        // reported per read.
        listener.onPacket(0, data);
        return null;
    }

    @Override
    public void sendPayload(int droneId, byte[] data) {
        output.write(data);
    }

    @Override
    public void forwardRtcm(byte[] rtcm) {
        output.write(rtcm);
    }

    @Override
    public void sendRtcm(byte[] rtcm) {
        output.write(rtcm);
    }

    /**
     * Left empty: in this protocol a command, session or settings call puts no bytes on the link.
     */
    @Override
    public void sendCommand(String name, String value) {
    }

    @Override
    public void startSession() {
    }

    @Override
    public void endSession() {
    }

    @Override
    public void requestStatus() {
    }

    @Override
    public void requestVersion() {
    }

    @Override
    public void requestSettings() {
    }

    @Override
    public void resetSettings() {
    }
}

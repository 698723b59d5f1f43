package telemetry;

import app.comm.DeviceController;
import app.usb.Link;

/** A radio controller protocol: what the link's controllers ask of it. */
public interface Drone extends DeviceController, Link.ByteHandler {

    /**
     * Controller operations; a protocol without them may leave them empty, as DefaultProtocol
     * does.
     */
    void sendCommand(String name, String value);

    /**
     * startSession and endSession bound the session that sendRtcm depends on.
     */
    void startSession();

    void endSession();

    void requestStatus();

    void requestVersion();

    void requestSettings();

    void resetSettings();

    /** Bytes for the drone with the given index. */
    void sendPayload(int droneId, byte[] data);

    /** RTCM corrections, sent whatever the session state. */
    void forwardRtcm(byte[] rtcm);

    /** RTCM corrections, sent while the session runs. */
    void sendRtcm(byte[] rtcm);
}

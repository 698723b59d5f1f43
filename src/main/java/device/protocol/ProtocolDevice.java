package device.protocol;

import app.usb.BluetoothClient;
import app.usb.Link;
import gps.GpsFix;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import rtk.bluetooth.RtkDevice;

/**
 * A base station or locator on Bluetooth serial that speaks the flight controller protocol. Once
 * started (the ground station's heartbeat) it reports its position (message 46), version (35) and
 * the RTCM it makes (113); it takes RTCM corrections (113) and is calibrated to a surveyed point
 * (48). With autoStart it is started as soon as the link is up.
 */
public class ProtocolDevice implements RtkDevice, Link.Listener, Link.ByteHandler, BaseProtocol.ResponseListener {

    /** Besides the rover's reports (product number, position, link up or down): */
    public interface Listener extends RtkDevice.RtkDeviceListener {
        void onData(Object data);

        void onRtcm(byte[] rtcm);

        void onVersion(VersionRecord version);
    }

    private final Listener listener;
    private final boolean autoStart;
    private final VkProtocolCodec codec = new VkProtocolCodec(0);
    private final Link link;
    /**
     * Acknowledgements queued by onResponse for setMode to wait on.
     */
    private final LinkedBlockingQueue<VkProtocolCodec.IndexedValue> acks = new LinkedBlockingQueue<>();

    public ProtocolDevice(String address, Listener listener, boolean autoStart) {
        this.listener = listener;
        this.autoStart = autoStart;
        link = new BluetoothClient(address, this);
        // The link opens in the constructor. The listener learns that it is up through
        // onConnectionChanged.
        link.open();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        listener.onConnectionChanged(connected);
        // With autoStart the heartbeat goes out on every reconnect, not only the first.
        if (connected && autoStart) start();
    }

    @Override
    public byte[] receive(byte[] data) {
        // Parsed frames come back through onResponse and onMeasurement.
        codec.parseBytes(data, this);
        return null;
    }

    @Override
    public void onResponse(byte type, Object value) {
        // An acknowledgement is queued here and is still dispatched by type below.
        if (value instanceof VkProtocolCodec.IndexedValue) acks.offer((VkProtocolCodec.IndexedValue) value);
        if (value instanceof SensorState) listener.onLocationReceived(((SensorState) value).toSensorState());
        else if (value instanceof VersionRecord) {
            listener.onVersion((VersionRecord) value);
            listener.onPdtReceived(((MissionInfo) value).missionId);
        }
        else if (value instanceof ByteHolder) listener.onRtcm(((ByteHolder) value).data);
        else listener.onData(value);
    }

    @Override
    public void onMeasurement(byte type, Object result) {
        // Measurement results reach the listener unchanged.
        listener.onData(result);
    }

    /** Sends the ground station's heartbeat, after which the device reports. */
    public void start() {
        link.transmit(BaseProtocol.buildInitCommand());
    }

    /** Tells the device the surveyed position it stands on. */
    public void calibrate(double lat, double lng, double alt) {
        link.transmit(codec.encodeCoordinates(lat, lng, alt));
    }

    /**
     * Switches a working mode ("bs": the station sends its own corrections) on or off: command 60,
     * as a plain command from version code 800000001 on (VersionRecord.isModernVersion), as an
     * acknowledged one before. True once the station acknowledges it within three seconds.
     */
    public boolean setMode(String mode, int versionCode, boolean on) {
        // Drops acks left from earlier commands so none of them is taken for this one.
        acks.clear();
        // Codes above 800000000 take the plain command and older ones the acknowledged form. On
        // sends 1 and off sends 0.
        link.transmit(versionCode > 800000000 ? codec.encodeStaticCommand((byte) 60, on ? 1 : 0) : codec.encodeCommandC((byte) 60, on ? 1 : 0));
        try {
            // Each poll waits up to 3 s for the next ack. Acks for other commands are skipped and
            // the wait starts again, so the total can pass 3 s.
            for (VkProtocolCodec.IndexedValue ack; (ack = acks.poll(3, TimeUnit.SECONDS)) != null; ) {
                if (ack.index == 60) return true;
            }
        } catch (InterruptedException e) {
            // Keeps the interrupt flag for the caller and reports false.
            Thread.currentThread().interrupt();
        }
        return false;
    }

    /** RTCM corrections, in pieces of at most 255 bytes. */
    @Override
    public void sendRtcm(byte[] rtcm) {
        // For example, 600 bytes go as 255, 255 and 90. An empty array sends nothing.
        for (int offset = 0; offset < rtcm.length; offset += 255) {
            link.transmit(codec.encodeChunkRequest(rtcm, offset, Math.min(255, rtcm.length - offset)));
        }
    }

    @Override
    public void disconnect() {
        link.close();
    }

    /** The device is let go (the caller chose another source). */
    @Override
    public void close() {
        // Does the same as disconnect: the link is closed.
        link.close();
    }
}

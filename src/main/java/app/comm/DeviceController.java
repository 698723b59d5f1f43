package app.comm;

/**
 * A controller of the drone link. Its reporter takes what the link brings: packets for a drone
 * (by index) and named status values ("connection", "id", "pdt", "type", "drone", "location").
 */
public interface DeviceController {

    interface Reporter {
        void onPacket(int droneId, byte[] data);

        void onStatus(String key, Object value);
    }
}

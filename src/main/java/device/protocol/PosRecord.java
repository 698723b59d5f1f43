package device.protocol;

import java.util.Locale;

/**
 * Position record.
 */
public class PosRecord {

    public long timestamp;
    public int status;
    public double latitude;
    public double longitude;
    public float speed;
    public int quality;

    /**
     * Parse from split string.
     */
    public static PosRecord parse(String[] params) {
        PosRecord record = new PosRecord();
        // The fields expect at least six entries in a fixed order. Too few entries throw
        // ArrayIndexOutOfBoundsException, and bad numbers throw NumberFormatException.
        record.timestamp = Long.valueOf(params[0]);
        record.status = Integer.valueOf(params[1]);
        record.latitude = Double.valueOf(params[2]);
        record.longitude = Double.valueOf(params[3]);
        record.speed = Float.valueOf(params[4]);
        record.quality = Integer.valueOf(params[5]);
        return record;
    }

    @Override
    public String toString() {
        // The latitude and longitude fields are written with 7 decimals and speed with 1, using
        // Locale.US.
        return String.format(Locale.US, "POS:%d,%d,%.7f,%.7f,%.1f,%d",
                timestamp, status, latitude, longitude, speed, quality);
    }
}

/*
 * Holds one decoded OSD position sample, filled field by field through setters. The class has no
 * getters, and every field stays zero until it is set.
 */
package protocol;

/**
 * The drone's position from the OSD stream: degrees, metres, centimetres per second.
 */
public class GlobalPosition {
    /**
     * float keeps about seven significant digits, so a coordinate such as 31.234567 degrees is
     * held only to within a few millionths of a degree.
     */
    private float latitude;
    private float longitude;
    private long timestamp;
    private float altitude;
    private float relativeAltitude;
    private int velocityX;
    private int velocityY;
    private int velocityZ;
    private long uptime;
    private long statusFlags;

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public void setRelativeAltitude(float relativeAltitude) {
        this.relativeAltitude = relativeAltitude;
    }

    public void setVelocityX(int velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(int velocityY) {
        this.velocityY = velocityY;
    }

    public void setVelocityZ(int velocityZ) {
        this.velocityZ = velocityZ;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public void setStatusFlags(long statusFlags) {
        this.statusFlags = statusFlags;
    }
}

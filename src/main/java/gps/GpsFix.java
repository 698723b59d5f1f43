package gps;

/** One position fix: WGS84 coordinates, a fix type from 0 (none) to 3 (RTK fixed), and its detail. */
public class GpsFix {
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final int fixType;
    /**
     * May be null. getSatelliteCount treats that as 0.
     */
    private final GpsDetail detail;

    public GpsFix(double latitude, double longitude, double altitude, int fixType, GpsDetail detail) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.fixType = fixType;
        this.detail = detail;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public int getFixType() {
        return fixType;
    }

    public GpsDetail getDetail() {
        return detail;
    }

    /** Satellites in use, 0 when the source does not report them. */
    public int getSatelliteCount() {
        // A null detail and an unknown count both read as 0, just like a real count of zero.
        Integer satellites = detail == null ? null : detail.getSatellites();
        return satellites == null ? 0 : satellites;
    }
}

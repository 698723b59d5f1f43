/*
 * Reads GPS position, altitude and capture time from a photo's EXIF tags and packs them into an
 * ExifInfo. readExif fetches the raw strings, parseDms and parseRational turn rational triples
 * into decimal degrees, and parseDateTime turns the original capture time into epoch milliseconds.
 * Any failure is rethrown unchanged through sneakyThrow. The single INSTANCE holds no state.
 */
package app.geo;

import android.media.ExifInterface;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kotlin.text.StringsKt;
import ui.FormatUtils;
import kotlin.jvm.internal.Intrinsics;

public final class ExifReader {

    public static final ExifReader INSTANCE = new ExifReader();

    private ExifReader() {
    }

    /**
     * Builds a new formatter on each call, so concurrent calls share no SimpleDateFormat state;
     * the text is read in the device's default time zone.
     */
    private Long parseDateTime(String dt) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        Date d = formatter.parse(dt);
        Long ret = (d == null) ? null : d.getTime();
        return ret;
    }

    // Parses an EXIF "deg/1,min/1,sec/100" value into decimal degrees
    private double parseDms(String s) {
        // A missing tag yields 0.0, and fewer than three comma-separated parts throws
        // IndexOutOfBoundsException. Example: "30/1,15/1,3000/100" gives 30 + 15/60 + 30/3600 ≈
        // 30.2583.
        if (s == null) return 0.0;
        List<String> parts = StringsKt.split(s, new String[]{","}, false, 0);
        double d = parseRational(parts.get(0));
        double m = parseRational(parts.get(1));
        double sec = parseRational(parts.get(2));
        return d + m / 60 + sec / 3600;
    }

    /**
     * Splits "num/den" and divides as doubles, so a zero denominator gives Infinity or NaN rather
     * than an exception; a value without '/' throws.
     */
    private double parseRational(String s) {
        List<String> parts = StringsKt.split(s, new String[]{"/"}, false, 0);
        double l = Double.parseDouble(parts.get(0));
        double r = Double.parseDouble(parts.get(1));
        return l / r;
    }

    public final ExifInfo readExif(String fname) {
        try {
            ExifInterface ex = new ExifInterface(fname);
            String latRef = ex.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String lngRef = ex.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            String altRef = ex.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
            String latVal = ex.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String lngVal = ex.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String altVal = ex.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);

            String dateTime = ex.getAttribute(ExifInterface.TAG_DATETIME);
            String dateTimeOri = ex.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            String picW = ex.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String picH = ex.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);

            Log.v("shero", "lat:" + latVal + " lng:" + lngVal + " alt:" + altVal + " time:" + dateTime + " original:" + dateTimeOri);

            // Any reference other than exactly "N" or "E", including a missing one, makes the
            // value negative.
            double lat = parseDms(latVal) * (Intrinsics.areEqual(latRef, "N") ? 1 : -1);
            double lng = parseDms(lngVal) * (Intrinsics.areEqual(lngRef, "E") ? 1 : -1);
            // In EXIF an altitude reference of "0" means above sea level; any other value, or a
            // missing one, negates the altitude.
            double alt = (altVal == null ? 0 : parseRational(altVal)) * (Intrinsics.areEqual(altRef, "0") ? 1 : -1);
            // Only DateTimeOriginal sets the time, and the time stays null when that tag is
            // absent; DateTime is read only for the log line.
            Long tm = (dateTimeOri == null ? null : parseDateTime(dateTimeOri));
            int w = (picW == null ? 0 : Integer.parseInt(picW));
            int h = (picH == null ? 0 : Integer.parseInt(picH));

            return new ExifInfo(lat, lng, alt, tm, h, w);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final static class ExifInfo {
        private final Double latitude;
        private final Double longitude;
        private final Double altitude;
        private final Long time;

        public ExifInfo(Double latitude, Double longitude, Double altitude, Long time, int h, int w) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.time = time;
        }

        @Override
        public String toString() {
            // Falls back to "NT" when there is no time or when the formatter returns null.
            String texTm = "NT";
            if (time != null) {
                texTm = FormatUtils.formatTime(time, "yyyy/MM/dd HH:mm:ss");
                if (texTm == null)
                    texTm = "NT";
            }
            return texTm + ", (" + latitude + ", " + longitude + ", " + altitude + ")";
        }

        public final Double getLatitude() {
            return latitude;
        }

        public final Long getTime() {
            return time;
        }

        public final Double getLongitude() {
            return longitude;
        }
    }
}

/*
 * Holds one record of six short date and time fields, two double coordinates and four float
 * readings; parse builds it from already split text and toString writes it back in the same field
 * order after "BK:".
 */
package device.protocol;

import java.util.Locale;

public class BkRecord {

    public short hour;
    public short minute;
    public short day;
    public short month;
    public short year;
    public short second;
    public double latitude;
    public double longitude;
    public float elevation;
    public float pressure;
    public float heading;
    public float altitude;

    /**
     * Parse from split string.
     */
    public static BkRecord parse(String[] params) {
        BkRecord record = new BkRecord();
        // params needs at least twelve entries in this order; too few throws
        // ArrayIndexOutOfBoundsException, and text that is not a number in range throws
        // NumberFormatException.
        record.hour = Short.parseShort(params[0]);
        record.minute = Short.parseShort(params[1]);
        record.day = Short.parseShort(params[2]);
        record.month = Short.parseShort(params[3]);
        record.year = Short.parseShort(params[4]);
        record.second = Short.parseShort(params[5]);
        record.latitude = Double.parseDouble(params[6]);
        record.longitude = Double.parseDouble(params[7]);
        record.elevation = Float.parseFloat(params[8]);
        record.pressure = Float.parseFloat(params[9]);
        record.heading = Float.parseFloat(params[10]);
        record.altitude = Float.parseFloat(params[11]);
        return record;
    }

    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator, so no extra commas enter the line;
        // coordinates get 7 decimals and the floats 2.
        return String.format(Locale.US, "BK:%d,%d,%d,%d,%d,%d,%.7f,%.7f,%.2f,%.2f,%.2f,%.2f",
                hour, minute, day, month, year, second, latitude, longitude, elevation, pressure, heading, altitude);
    }
}

/*
 * Holds a GNSS position with its fix type and satellite count, and converts it to a GpsFix with a
 * fix quality from 0 to 3. Type 4 or 5 gives 3. Otherwise more than 15 satellites gives 2, 6 to 15
 * satellites give 1, and fewer give 0.
 */
package device.protocol;

import gps.GpsDetail;
import gps.GpsFix;

public class SensorState {
    public double longitude;
    public double altitude;
    public double latitude;
    public short fixType;
    public int satellites;

    public GpsFix toSensorState() {
        int fixType1;
        if (fixType == 4 || fixType == 5) {
            fixType1 = 3;
        } else if(satellites > 15) {
            fixType1 = 2;
        } else if(satellites >= 6) {
            fixType1 = 1;
        }
        else {
            fixType1 = 0;
        }

        // This is a local copy, so the field is unchanged. A type of 0 is reported as 1 in the
        // detail when the quality is above 0; for example, type 0 with 10 satellites gives quality
        // 1 and detail type 1.
        short fixType = this.fixType;
        if (fixType == 0 && fixType1 > 0) {
            fixType = 1;
        }
        return new GpsFix(latitude, longitude, altitude, fixType1,
                new GpsDetail((int)fixType, this.satellites, null, null));
    }
}

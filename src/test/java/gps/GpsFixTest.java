/*
 * Checks how a drone's ImuData record turns into a GpsFix. The satellite count passes through
 * unchanged. Fix status 4 comes out as fix type 3, described as "RTK fixed", and status 9 comes
 * out as type 0, "No fix".
 */
package gps;

import static org.junit.Assert.assertEquals;

import device.protocol.ImuData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsFixTest {

    @Test
    public void droneRecordGivesAFixDescribedFromResources() {
        ImuData record = new ImuData();
        record.latitude = 30.5;
        record.longitude = 114.25;
        record.gnssSatellites = 21;
        record.gnssFixStatus = 4;
        GpsFix fix = record.toSensorState();
        assertEquals(3, fix.getFixType());
        assertEquals(21, fix.getSatelliteCount());
        assertEquals("RTK fixed, 21 sats", fix.getDetail().describe(RuntimeEnvironment.getApplication(), ", "));

        // The same record with only the status changed keeps its satellite count in the
        // description; only the fix type and its label differ.
        record.gnssFixStatus = 9;
        assertEquals(0, record.toSensorState().getFixType());
        assertEquals("No fix, 21 sats", record.toSensorState().getDetail().describe(RuntimeEnvironment.getApplication(), ", "));
    }
}

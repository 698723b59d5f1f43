/*
 * Feeds frames built by DroneStandIn straight into DroneObject.sendRaw and checks what reaches the
 * IMU and battery LiveData. The send function drops outgoing bytes, since only incoming parsing is
 * under test. Values post through the main looper, so each test idles it before reading them.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.protocol.ImuData;
import device.protocol.RecordContainer;
import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class DroneObjectTest {

    private DroneStandIn standIn;
    private final MutableLiveData<ImuData> imu = new MutableLiveData<>();
    private final MutableLiveData<RecordContainer> battery = new MutableLiveData<>();
    private DroneObject drone;

    @Before
    public void setUp() throws Exception {
        standIn = DroneStandIn.start(0);
        drone = new DroneObject(data -> { }, RuntimeEnvironment.getApplication());
        drone.setImuData(imu);
        drone.setBatteryData(battery);
        drone.setNotifyEnabled(true);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void telemetryReachesLiveData() {
        DroneStandIn.DroneState state = standIn.drones[0];
        state.roll = 4.5f;
        // Both frames go in before the idle, so one idle delivers both posts.
        drone.sendRaw(standIn.telemetryFrame(state));
        drone.sendRaw(standIn.batteryFrame(state));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.5, imu.getValue().latitude, 1e-6);
        assertEquals(114.3, imu.getValue().longitude, 1e-6);
        // state.roll comes back as accelX.
        assertEquals(4.5f, imu.getValue().accelX, 1e-3);
        assertEquals(50.4f, battery.getValue().records.get(0).scale, 1e-3);
        assertEquals(90, battery.getValue().records.get(0).size);
    }

    @Test
    public void badCrcIsDroppedAndNextFrameParses() {
        byte[] bad = standIn.telemetryFrame(standIn.drones[1]);
        // Changing one byte breaks the frame's CRC.
        bad[10]++;
        byte[] good = standIn.telemetryFrame(standIn.drones[0]);
        byte[] both = new byte[bad.length + good.length];
        System.arraycopy(bad, 0, both, 0, bad.length);
        System.arraycopy(good, 0, both, bad.length, good.length);
        // Both frames arrive in one buffer, so the parser must drop the bad frame and still find
        // the good one right after it.
        drone.sendRaw(both);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.5, imu.getValue().latitude, 1e-6);
    }

    @Test
    public void mutedDronePostsNothing() {
        drone.setNotifyEnabled(false);
        drone.sendRaw(standIn.telemetryFrame(standIn.drones[0]));
        shadowOf(Looper.getMainLooper()).idle();
        // Muted, nothing posts and imu keeps its initial null.
        assertNull(imu.getValue());
    }
}

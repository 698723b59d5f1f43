package app.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ixdenix.api.usbserial.driver.UsbSerialPort;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import standin.DroneStandIn;
import telemetry.Drone;
import telemetry.DroneProtocol;

/** The USB serial link to the controller stand-in, with the controller protocol over it. */
@RunWith(RobolectricTestRunner.class)
public class AgsServiceTest {

    /**
     * The link's threads write here while the test polls, so the list is copy-on-write.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private DroneStandIn standIn;
    private AgsService link;

    @After
    public void tearDown() {
        // link stays null if the test fails before it is constructed.
        if (link != null) link.close();
        standIn.stop();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then asserts once more.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void connectsReceivesAndReportsTheDrop() throws Exception {
        standIn = DroneStandIn.start(0);
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, standIn.getAddress());
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice controller = Shadow.newInstanceOf(UsbDevice.class);
        // The name set by reflection is the device path the link sees.
        ReflectionHelpers.setField(controller, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(controller, true);

        Drone.Reporter reporter = new Drone.Reporter() {
            @Override
            public void onPacket(int droneId, byte[] data) {
                events.add("packet" + droneId);
            }

            @Override
            public void onStatus(String key, Object value) {
                // Key and value are joined with no separator, so the waits look for strings such
                // as "drone0".
                events.add(key + value);
            }
        };
        link = new AgsService(context, connected -> events.add("connected " + connected));
        // Set before open, so the protocol is in place when the first bytes arrive.
        link.setProtocol(new DroneProtocol(link::transmit, reporter));
        link.open();

        await(() -> events.contains("connected true") && events.contains("drone0") && events.contains("packet0"));
        standIn.selectDrone(1);
        await(() -> events.contains("drone1") && events.contains("packet1"));
        standIn.dropLink();
        await(() -> events.contains("connected false"));
        // The connection event must come before any packet or status.
        assertEquals(events.indexOf("connected true"), 0);
    }
}

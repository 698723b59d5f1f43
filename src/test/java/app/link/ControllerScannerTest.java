/*
 * Drives ControllerScanner against a DroneStandIn reached through a USB serial port. The
 * DroneStandIn's address goes into a system property, and a UsbDevice with permission is
 * registered with Robolectric's UsbManager. The scanner reports status and packets to a
 * Drone.Reporter that records them as strings. The test follows the link from connecting, through
 * choosing a drone, to a dropped link.
 */
package app.link;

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

/** The phone controller: USB link, controller detection, drones, drop. */
@RunWith(RobolectricTestRunner.class)
public class ControllerScannerTest {

    /**
     * A copy-on-write list, because await reads it from the test thread while the reporter adds to
     * it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private DroneStandIn standIn;
    private ControllerScanner scanner;

    @After
    public void tearDown() {
        // scanner is still null if the test failed before creating it.
        if (scanner != null) scanner.disconnect();
        standIn.stop();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), then asserts the condition so that
     * a timeout fails the test.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void detectsTheControllerAndFollowsTheSelectedDrone() throws Exception {
        standIn = DroneStandIn.start(0);
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, standIn.getAddress());
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice controller = Shadow.newInstanceOf(UsbDevice.class);
        // The device path goes in by reflection, since UsbDevice offers no setter for it; the true
        // passed below grants USB permission.
        ReflectionHelpers.setField(controller, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(controller, true);

        scanner = new ControllerScanner(new Drone.Reporter() {
            @Override
            public void onPacket(int droneId, byte[] data) {
                events.add("packet" + droneId);
            }

            @Override
            public void onStatus(String key, Object value) {
                // Status events are stored as key followed by value, so "connection2" is key
                // "connection" with value 2.
                events.add(key + value);
            }
        });
        scanner.connect(context, "usb", "");
        await(() -> events.contains("connection2"));
        standIn.selectDrone(1);
        // Choosing drone 1 must set AppConfig's controller name and also bring packets tagged with
        // drone id 1.
        await(() -> "galbedex".equals(AppConfig.INSTANCE.getController()) && events.contains("packet1"));
        standIn.dropLink();
        await(() -> events.contains("connection0"));
        // The connected status must be the very first event recorded, ahead of any packet.
        assertEquals("connection2", events.get(0));
    }
}

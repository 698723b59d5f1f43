package app.viewmodel;

import static app.base.FreshStateKt.freshState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.ixdenix.api.usbserial.driver.UsbSerialPort;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import app.link.AppConfig;
import app.link.ControllerScanner;
import standin.DroneStandIn;

/** The jobs of the drone link, through AppModel as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class AppModelLinkTest {

    private DroneStandIn standIn;
    private final AppModel model = AppModel.INSTANCE;

    /**
     * Up to 100 rounds of idling the main looper, checking and sleeping 50 ms; the final assert
     * turns a timeout into a failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void connect() throws Exception {
        freshState();
        standIn = DroneStandIn.start(0);
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, standIn.getAddress());
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice controller = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(controller, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(controller, true);
        model.setController(new ControllerScanner(model));
        AppModel.openDevice(model, context, "usb", null, 4, null);
        // The test treats state 2 as linked; linkDropShowsInConnectionState expects 0 after the
        // drop.
        await(() -> Integer.valueOf(2).equals(model.getConnectionStateLive().getValue()));
    }

    @After
    public void tearDown() throws InterruptedException {
        AppModel.shutdown();
        standIn.stop();
        // AppModel's LiveData outlive the test: let what the link posted arrive before the next.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controllerTypeIsDetected() throws Exception {
        // Passes once AppConfig names the expected controller type, with no call made by the test.
        await(() -> "galbedex".equals(AppConfig.INSTANCE.getController()));
    }

    @Test
    public void positionAttitudeAndBatteryArrive() throws Exception {
        standIn.drones[0].pitch = -2.5f;
        await(() -> AppModel.getImuData().getValue() != null && AppModel.getImuData().getValue().accelY < -2
                && model.getRecordLive().getValue() != null);
        assertEquals(30.5, AppModel.getImuData().getValue().latitude, 1e-6);
        assertEquals(-2.5f, AppModel.getImuData().getValue().accelY, 1e-3);
        // The first record's scale is expected to be 50.4.
        assertEquals(50.4f, model.getRecordLive().getValue().records.get(0).scale, 1e-3);
    }

    @Test
    public void secondDroneIsReportedAndSwitchesTelemetry() throws Exception {
        // Waits for a current drone first, so the switch below changes an existing selection.
        await(() -> AppModel.getDrone() != null);
        standIn.selectDrone(1);
        // Both ids must be listed, and the latitude must rise above the first drone's 30.5 past
        // 30.55, so the telemetry now comes from drone 1.
        await(() -> List.of(0, 1).equals(AppModel.getDroneIds().getValue())
                && AppModel.getImuData().getValue().latitude > 30.55);
        assertEquals(114.4, AppModel.getImuData().getValue().longitude, 1e-6);
        // The current drone is then the one with id 1.
        assertEquals(AppModel.getDrone(), model.getDroneById(1));
    }

    @Test
    public void linkDropShowsInConnectionState() throws Exception {
        standIn.dropLink();
        await(() -> Integer.valueOf(0).equals(model.getConnectionStateLive().getValue()));
    }
}

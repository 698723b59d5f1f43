/*
 * Runs UartController as AppModel's controller against a UartStandIn that forwards to a
 * DroneStandIn. It checks that telemetry, drone parameters and controller answers arrive in
 * AppModel's LiveData. Each test starts from freshState, brings up the drone and then the UART,
 * points the serial port at the UART through a system property, and waits for connection state 2.
 * Teardown shuts AppModel down before stopping either DroneStandIn or UartStandIn. Values are read
 * only after idling Robolectric's main looper, which delivers the posted LiveData updates.
 */
package app.link;

import static app.base.FreshStateKt.freshState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.serialport.SerialPort;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.viewmodel.AppModel;
import app.viewmodel.DeviceHub;
import standin.DroneStandIn;
import standin.UartStandIn;

/** The UART controller: the drone behind a SiYi controller on the serial line, into AppModel. */
@RunWith(RobolectricTestRunner.class)
public class UartControllerTest {

    private final AppModel model = AppModel.INSTANCE;
    private DroneStandIn drone;
    private UartStandIn uart;
    private UartController controller;

    /**
     * Each round first runs the main looper's pending tasks, so values posted from the link's
     * threads reach the LiveData before the check. It gives up after 100 rounds of 50 ms and fails
     * with the last result.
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
        drone = DroneStandIn.start(0);
        // The drone starts first because the UartStandIn is built with the drone's address; the
        // property is set before model.init.
        uart = new UartStandIn(0, drone.getAddress());
        System.setProperty(SerialPort.ADDRESS_PROPERTY, uart.getAddress());
        controller = new UartController(model);
        model.setController(controller);
        model.init(RuntimeEnvironment.getApplication());
        await(() -> Integer.valueOf(2).equals(model.getConnectionStateLive().getValue()));
    }

    @After
    public void tearDown() throws InterruptedException {
        AppModel.shutdown();
        uart.stop();
        drone.stop();
        // AppModel's LiveData outlive the test: let what the link posted arrive before the next.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void telemetryArrivesOverTheUart() throws Exception {
        // A negative pitch on drone 0 shows up as accelY below -2. The position and the first
        // record's scale are not set by this test, so they are what DroneStandIn sends.
        drone.drones[0].pitch = -2.5f;
        await(() -> AppModel.getImuData().getValue() != null && AppModel.getImuData().getValue().accelY < -2
                && model.getRecordLive().getValue() != null);
        assertEquals(30.5, AppModel.getImuData().getValue().latitude, 1e-6);
        assertEquals(114.3, AppModel.getImuData().getValue().longitude, 1e-6);
        assertEquals(50.4f, model.getRecordLive().getValue().records.get(0).scale, 1e-3);
    }

    @Test
    public void commandsReachTheDroneAndItsAnswerComesBack() throws Exception {
        await(() -> AppModel.getDrone() != null);
        // Parameter 28 sits in slot 27 of the drone's zero-based params array. After setting 0.6
        // and reading back, both the track LiveData and the drone hold 1600.
        AppModel.getDrone().setHeightParam(28, 0.6f);
        AppModel.getDrone().readParams();
        await(() -> model.getTrackLive().getValue() != null && model.getTrackLive().getValue().getIndex(28) == 1600);
        assertEquals(1600, drone.drones[0].params[27]);
    }

    @Test
    public void theControllerAnswersItsVersionAndSettingsAndTakesCommands() throws Exception {
        // pdtInfoLive holds whichever answer came last: first the version text, then the info line
        // after stopRtk.
        controller.requestVersion();
        await(() -> UartStandIn.VERSION.equals(model.getPdtInfoLive().getValue()));
        DeviceHub.INSTANCE.stopRtk();
        await(() -> "0".equals(uart.getSettings().get("rtk")));
        DeviceHub.INSTANCE.requestInfo();
        await(() -> "pdt=0,rtk=0,gps=1".equals(model.getPdtInfoLive().getValue()));
        // resetSettings puts the UART's rtk setting back to 1.
        controller.resetSettings();
        await(() -> "1".equals(uart.getSettings().get("rtk")));
    }
}

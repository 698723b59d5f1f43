package app.viewmodel;

import static app.base.FreshStateKt.freshState;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.cyrenex.android.net.WzSdkSwitcher;
import com.ixdenix.ags.model.QrCodeModel;
import com.ixdenix.ags.model.QxInfo;
import com.ixdenix.api.usbserial.driver.UsbSerialPort;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import app.link.ControllerScanner;
import app.rtcm.Await;
import app.rtcm.StationClient;
import rtk.standin.BaseStationServer;
import rtk.standin.NtripCaster;
import rtk.standin.Rtcm3;
import standin.DroneStandIn;

/**
 * Corrections reach the drone through AppModel.rtcmListener and the controller's sendRtcm.
 * Waits for the merge: AppModel (link and data parts), and the drone stand-in keeping the bytes
 * the app sends it (assumed here as {@code DroneStandIn.received()}).
 */
@RunWith(RobolectricTestRunner.class)
public class AppModelRtcmTest {
    private DroneStandIn drone;
    private final AppModel model = AppModel.INSTANCE;

    /**
     * Wraps Await.until, with its 15-second limit, and idles the main looper before each check so
     * values posted there are seen.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        Await.until(what, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return done.getAsBoolean();
        });
    }

    /**
     * Slides the frame over every start offset of the received bytes and compares each slice. It
     * returns false when the frame is longer than all that was received, and true at once for an
     * empty frame.
     */
    private boolean droneGot(byte[] frame) {
        byte[] all = drone.received();
        for (int i = 0; i + frame.length <= all.length; i++) {
            if (Arrays.equals(frame, Arrays.copyOfRange(all, i, i + frame.length))) return true;
        }
        return false;
    }

    @Before
    public void connect() throws Exception {
        freshState();
        drone = DroneStandIn.start(0);
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, drone.getAddress());
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice controller = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(controller, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(controller, true);
        model.setController(new ControllerScanner(model));
        AppModel.openDevice(model, context, "usb", null, 4, null);
        await("link", () -> Integer.valueOf(2).equals(model.getConnectionStateLive().getValue()));
    }

    @After
    public void tearDown() throws Exception {
        model.unregisterRtcm();
        await("stream closed", () -> !QxManager.INSTANCE.isConnected());
        AppModel.shutdown();
        drone.stop();
    }

    @Test
    public void cloudStationCorrectionsReachTheDrone() throws Exception {
        // try-with-resources closes the station server at the end of the test, even if a wait
        // fails.
        try (BaseStationServer station = new BaseStationServer(0)) {
            station.addStation("BS7", "secret", 30.5, 114.25);
            StationClient.setHost("127.0.0.1");
            StationClient.setPort(station.getPort());
            // Host and port must be set before this call, because the station client connects to
            // them.
            model.connectToCloud(new QrCodeModel.CloudStation("BS7", "secret"));
            await("sign-in", () -> station.sendLine("$H,0") == 1);
            byte[] message = {0x43, 0x20, 0x01, 0x02};
            station.sendRtcm(message);
            // The check is made on the bytes at the drone, so the frame has to pass through
            // StationClient, AppModel's listener and the controller link.
            await("RTCM at the drone", () -> droneGot(Rtcm3.frame(message)));
        }
    }

    @Test
    public void qianxunAccountCorrectionsReachTheDrone() throws Exception {
        try (NtripCaster caster = new NtripCaster(0, "RTCM32_GGB_1019")) {
            caster.addUser("dsk-1", "dss-1");
            // The same switcher setup as in QxRtcmStreamTest: config type 0 keeps the host and
            // port set below.
            WzSdkSwitcher.getInstance().setDevelopConfigType(0);
            WzSdkSwitcher.getInstance().setDefault_host("127.0.0.1");
            WzSdkSwitcher.getInstance().setDefault_port(caster.getPort());
            // what checkQx hands on once AgsNet has the account
            QxInfoHandler.INSTANCE.invoke(new QxInfo("ak-1", "as-1", "QX001", "ACME", "dsk-1", "dss-1",
                    System.currentTimeMillis() + 86_400_000L, true));
            // the drone's fixes move the stream, as onStatus("location") does
            await("first GGA", () -> {
                QxManager.INSTANCE.moveTo(30.5, 114.3, 20.0);
                return caster.getGgas().size() == 1;
            });
            byte[] message = {0x3E, (byte) 0xD0, 0x07};
            caster.send(message);
            // The frame is searched for anywhere in the drone's bytes, because other traffic to
            // the drone surrounds it.
            await("RTCM at the drone", () -> droneGot(Rtcm3.frame(message)));
        }
    }
}

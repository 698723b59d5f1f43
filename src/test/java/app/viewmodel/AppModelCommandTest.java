package app.viewmodel;

import static app.base.FreshStateKt.freshState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.ixdenix.ags.viewmodel.task.ResetParamTask;
import com.ixdenix.api.usbserial.driver.UsbSerialPort;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
import kotlinx.coroutines.CoroutineScopeKt;
import notify.Notifier;
import notify.SendResult;
import standin.DroneStandIn;

/** Drone commands through AppModel's current drone, over the USB link to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppModelCommandTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppModel model = AppModel.INSTANCE;
    private DroneStandIn standIn;

    /**
     * Idles the main looper before every check, so values the link posted become visible; after
     * 100 tries of 50 ms it asserts once more.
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
        UsbDevice controller = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(controller, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(controller, true);
        // A fresh scanner for each test, bound to the shared model.
        model.setController(new ControllerScanner(model));
        AppModel.openDevice(model, context, "usb", null, 4, null);
        // The commands below need a current drone, so setup waits until getDrone is no longer
        // null.
        await(() -> AppModel.getDrone() != null);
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
    public void sprayRateIsWrittenAndReadBack() throws Exception {
        // Writes entry 28 and then asks for all parameters. The wait ends only when the read-back
        // shows index 1600 for entry 28, which is what the test expects the written 0.6 to become.
        AppModel.getDrone().setHeightParam(28, 0.6f);
        AppModel.getDrone().readParams();
        await(() -> model.getTrackLive().getValue() != null && model.getTrackLive().getValue().getIndex(28) == 1600);
        // The value read back must equal the written 0.6 within 1e-6.
        assertEquals(0.6f, model.getTrackLive().getValue().getValue(28), 1e-6);
    }

    @Test
    public void parametersAreResetFromThePresetFile() throws Exception {
        List<SendResult> results = new CopyOnWriteArrayList<>();
        // Run the way the screens run tasks: context, main scope and a notifier, then execute.
        ResetParamTask task = new ResetParamTask("agri");
        task.setContext(context);
        task.setScope(CoroutineScopeKt.MainScope());
        task.setNotifier(new Notifier() {
            @Override
            public void post(Object msg) {
            }

            @Override
            public void send(SendResult result) {
                results.add(result);
            }
        });
        task.execute();
        // The result arrives through the main looper, which await idles.
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).getSuccess());
        int[] params = standIn.drones[0].params;
        assertEquals(List.of(50, 50, 1600, 1), List.of(params[22], params[23], params[27], params[29]));
    }
}

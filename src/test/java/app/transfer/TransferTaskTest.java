package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.viewmodel.DroneObject;
import kotlinx.coroutines.CoroutineScopeKt;
import notify.Notifier;
import notify.SendResult;
import route.RoutePoint;
import route.Track;
import standin.DroneStandIn;
import viewmodel.ProgressTask;

/** Route, firmware and log transfers as the screens run them, against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransferTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DroneStandIn standIn;
    private DroneStandIn.DroneState state;
    private DroneObject drone;
    /**
     * Posted messages are collected, but no test checks them.
     */
    private final List<Object> posts = new ArrayList<>();
    private final List<SendResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIn = DroneStandIn.start(0);
        // The first simulated drone, whose waypoints, firmware and log the tests inspect.
        state = standIn.drones[0];
        Handler radio = new Handler(Looper.getMainLooper());
        // The lambda reads the drone field, which is assigned by the time any reply runs. Posting
        // replies instead of calling sendRaw at once keeps them on the main thread and outside the
        // call that sent the request.
        drone = new DroneObject(bytes -> standIn.receive(bytes, bytes.length,
                reply -> radio.post(() -> drone.sendRaw(reply))), context);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private void run(ProgressTask task) {
        task.setContext(context);
        task.setScope(CoroutineScopeKt.MainScope());
        task.setNotifier(new Notifier() {
            @Override
            public void post(Object msg) {
                posts.add(msg);
            }

            @Override
            public void send(SendResult result) {
                results.add(result);
            }
        });
        task.execute();
        // Idling runs the posted replies, and any work they post, until none is left; the task has
        // to finish within that, because results are read right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void routeUploadFinishes() {
        List<RoutePoint> points = List.of(new RoutePoint(30.1, 114.1, false, 0),
                new RoutePoint(30.2, 114.1, true, 0), new RoutePoint(30.2, 114.2, false, 0));
        run(UploadFactory.INSTANCE.createUpload(drone, new Track(points, 3f, 5f, 4f, 100f, 0f, 77, 1)));
        assertEquals(List.of(new SendResult(true, null)), results);
        assertEquals(3, state.waypoints.size());
    }

    @Test
    public void firmwareFileIsUploaded() throws Exception {
        byte[] image = new byte[1000];
        // A fixed seed gives the same 1000 bytes on every run, so a failure can be repeated.
        new Random(3).nextBytes(image);
        File file = new File(context.getCacheDir(), "fcu.bin");
        Files.write(file.toPath(), image);
        run(new FileUploadTask(drone.createUploadTask(7), "fcu", file.getPath()));
        assertEquals(List.of(new SendResult(true, null)), results);
        assertArrayEquals(image, state.firmware.get(7));
    }

    @Test
    public void logIsDownloadedToAFileWithTheSameBytes() throws Exception {
        state.log = new byte[700];
        new Random(4).nextBytes(state.log);
        run(new LogFileDownloadTask(drone, 1, "sortie-1.dat"));
        assertEquals(List.of(new SendResult(true, null)), results);
        // The file is expected under the app's external files directory "log", with the name given
        // to the task.
        File file = new File(context.getExternalFilesDir("log"), "sortie-1.dat");
        assertArrayEquals(state.log, Files.readAllBytes(file.toPath()));
    }
}

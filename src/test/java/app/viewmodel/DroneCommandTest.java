/*
 * Checks DroneObject's command methods end to end. Each call is encoded and handed to
 * DroneStandIn.receive, and the drone's replies come back in through sendRaw. The test then
 * inspects both drone 0's recorded state and what DroneObject reported. Replies travel through the
 * Robolectric main looper, so results appear only once idle() runs queued work, or once wait()
 * also advances the clock for delayed resends. Reports collect in data and acknowledgement
 * outcomes in states, in arrival order. progress() reduces the Dimension reports to percentages.
 */
package app.viewmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.protocol.Dimension;
import device.protocol.IntValue;
import device.protocol.PosRecord;
import device.protocol.RecordBuffer;
import device.protocol.TrackList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import route.RoutePoint;
import route.Track;
import standin.DroneStandIn;
import x6.UploadTask;

/** The drone commands of the settings and flight screens, against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DroneCommandTest {

    private DroneStandIn standIn;
    private DroneStandIn.DroneState state;
    private DroneObject drone;
    /**
     * Every report DroneObject hands its data listeners, in arrival order; progress(), the route
     * checksum check and the log rebuild all read it.
     */
    private final List<Object> data = new ArrayList<>();
    /**
     * Each boolean passed to the state listeners; parameterIsWrittenAndReadBack expects exactly
     * one true after its two writes.
     */
    private final List<Boolean> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new DroneStandIn per test, stopped in tearDown, so drone 0's state is not shared
        // between tests.
        standIn = DroneStandIn.start(0);
        state = standIn.drones[0];
        // Posting rather than calling sendRaw inline means a reply is parsed only when the looper
        // runs, never inside the send call that caused it.
        Handler radio = new Handler(Looper.getMainLooper());
        // The drone's replies come back later, as they do over the radio.
        drone = new DroneObject(bytes -> standIn.receive(bytes, bytes.length,
                reply -> radio.post(() -> drone.sendRaw(reply))), RuntimeEnvironment.getApplication());
        // The listeners are Kotlin function types, hence the Unit.INSTANCE returns.
        drone.addDataListener(value -> {
            data.add(value);
            return Unit.INSTANCE;
        });
        drone.addStateListener(ok -> {
            states.add(ok);
            return Unit.INSTANCE;
        });
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Runs only what is due now on the main looper; delayed posts such as timed resends stay
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper's clock by millis and runs every post due in that span, so retries fire
     * without real waiting.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<Integer> progress() {
        List<Integer> percent = new ArrayList<>();
        for (Object value : data) {
            // Multiplying before dividing keeps the fraction: progress 1 of total 3 gives 100 / 3
            // = 33, then 66 and 100, where dividing first would give 0, 0, 100.
            if (value instanceof Dimension) percent.add(100 * ((Dimension) value).progress / ((Dimension) value).total);
        }
        return percent;
    }

    @Test
    public void parameterIsWrittenAndReadBack() {
        MutableLiveData<TrackList> params = new MutableLiveData<>();
        drone.setApTypeData(params);
        // With notifications off DroneObject posts nothing to its LiveData, so readParams would
        // leave params empty.
        drone.setNotifyEnabled(true);
        // Parameter 28 is written as a float and read back with getValue; parameter 62 is written
        // as an integer and read back with getIndex.
        drone.setHeightParam(28, 1.5f);
        drone.setOutput(62, 5);
        idle();
        assertEquals(List.of(true), states);
        drone.readParams();
        idle();
        assertEquals(1.5f, params.getValue().getValue(28), 1e-6);
        assertEquals(5, params.getValue().getIndex(62));
    }

    @Test
    public void lateAckOfAnotherParameterLeavesALostWriteRetrying() {
        // The first write's ack comes twice, the second write is lost on its first sending.
        List<byte[]> acks = new ArrayList<>();
        // A one-element array, so the lambda can count sends; a plain local int could not be
        // changed inside it.
        int[] sent = {0};
        Handler radio = new Handler(Looper.getMainLooper());
        lossy = new DroneObject(bytes -> {
            // The second frame sent is dropped and never reaches DroneStandIn; it is the first try
            // of the write to 62.
            if (++sent[0] == 2) return;
            standIn.receive(bytes, bytes.length, reply -> {
                acks.add(reply);
                radio.post(() -> lossy.sendRaw(reply));
                // The first ack, for parameter 61, is delivered again 300 ms later while the write
                // to 62 still awaits its own ack. If DroneObject took that stale ack as 62's, it
                // would stop resending and 62 would never be written.
                if (acks.size() == 1) radio.postDelayed(() -> lossy.sendRaw(reply), 300);
            });
        }, RuntimeEnvironment.getApplication());
        lossy.setOutput(61, 4);
        lossy.setOutput(62, 5);
        wait(3000);
        // Parameter 61 is read from params[60] and 62 from params[61], one below the parameter
        // number.
        assertEquals(4, state.params[60]);
        assertEquals(5, state.params[61]);
    }

    /**
     * A field rather than a local, because the send lambda reads lossy inside its own constructor
     * call, which Java forbids for a local not yet assigned.
     */
    private DroneObject lossy;

    @Test
    public void routeUploadReachesFullProgress() {
        List<RoutePoint> points = List.of(new RoutePoint(30.1, 114.1, false, 0),
                new RoutePoint(30.2, 114.1, true, 0), new RoutePoint(30.2, 114.2, false, 0));
        // As the route upload task does: the points go once the work parameters are taken.
        drone.addStateListener(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean ok) {
                // Removed before uploading, so later state reports do not start the upload again.
                drone.removeStateListener(this);
                drone.logEvent("upload_route_v2", points, 1f);
                return Unit.INSTANCE;
            }
        });
        drone.logEvent("set_route_param", new Track(points, 3f, 5f, 4f, 100f, 0f, 77, 1));
        idle();
        // One progress report per point: 1, 2 and 3 of 3 give 33, 66 and 100.
        assertEquals(List.of(33, 66, 100), progress());
        assertEquals(3, state.waypoints.size());
        // Key 3 is looked up while three waypoints are held, so they are numbered from 1; the
        // first two values of the last point are its latitude and longitude.
        assertArrayEquals(new double[]{30.2, 114.2}, java.util.Arrays.copyOf(state.waypoints.get(3), 2), 1e-7);
        // The flight screen compares the route checksum the drone holds with its own.
        drone.readRouteParams();
        idle();
        // The last report is the IntValue with the drone's route checksum, equal to the 77 sent
        // with the Track.
        assertEquals(77, ((IntValue) data.get(data.size() - 1)).value);
    }

    @Test
    public void noFlyZoneIsUploadedAndReportedBack() {
        // Four corners as longitude, latitude pairs; they must come back in this same order.
        double[] corners = {114.1, 30.1, 114.2, 30.1, 114.2, 30.2, 114.1, 30.2};
        drone.uploadZone(corners, true);
        idle();
        assertArrayEquals(corners, drone.getLogData().getValue().values, 1e-7);
    }

    @Test
    public void engineAndWorkCommandsReachTheDrone() {
        drone.setEnabled(true);
        drone.sendStart();
        idle();
        assertEquals(List.of("22/80", "22/1"), state.commands);
        // 22/2 appears during this wait, sent by DroneObject on its own. No idle() follows
        // setEnabled(false), so 22/81 is recorded within that call itself.
        wait(3000);
        drone.setEnabled(false);
        assertEquals(List.of("22/80", "22/1", "22/2", "22/81"), state.commands);
    }

    @Test
    public void clearCommandsReachTheDrone() {
        drone.sendClear();
        drone.clearPlan();
        idle();
        assertEquals(List.of("23/7", "23/6"), state.commands);
    }

    @Test
    public void sprayedCentersAreCountedUntilTheSortieIsReset() {
        MutableLiveData<List<PosRecord>> centers = new MutableLiveData<>();
        drone.setPosData(centers);
        drone.setNotifyEnabled(true);
        state.centers.add(new double[]{30.1, 114.1});
        state.centers.add(new double[]{30.2, 114.2});
        standIn.reportCenters(state, drone::sendRaw);
        // each center was echoed, so the drone does not report it again
        standIn.reportCenters(state, drone::sendRaw);
        idle();
        // Two, not four: the second report carried nothing new.
        assertEquals(2, drone.getSprayCount());
        // the longitude comes first, in the field the map draws it from
        assertEquals(114.2, centers.getValue().get(1).longitude, 1e-7);
        // Resetting the sortie zeroes the count and posts an empty list of centers.
        drone.resetSortie();
        idle();
        assertEquals(0, drone.getSprayCount());
        assertEquals(List.of(), centers.getValue());
    }

    /**
     * Target 7 is the key under which the drone stores the image; the idle runs every exchange
     * that does not wait on a timer.
     */
    private UploadTask uploadFirmware(byte[] image) {
        UploadTask task = drone.createUploadTask(7);
        task.addProgressListener(percent -> Unit.INSTANCE);
        task.upload(new ByteArrayInputStream(image));
        idle();
        return task;
    }

    private static byte[] image() {
        byte[] image = new byte[300];
        // A fixed seed gives the same 300 bytes on every run.
        new Random(5).nextBytes(image);
        return image;
    }

    @Test
    public void firmwareIsUploadedInChunks() {
        byte[] image = image();
        uploadFirmware(image);
        // A 0 report at the start, then one per chunk: three chunks give 33, 66 and 100.
        assertEquals(List.of(0, 33, 66, 100), progress());
        assertArrayEquals(image, state.firmware.get(7));
    }

    @Test
    public void refusedChunkIsSentAgain() {
        byte[] image = image();
        // The drone refuses block 2, so the first idle() stops after the 0 report, and the rest
        // waits on a timed resend.
        state.refuseBlock = 2;
        uploadFirmware(image);
        assertEquals(List.of(0), progress());
        wait(1000);
        assertEquals(100, (int) progress().get(progress().size() - 1));
        assertArrayEquals(image, state.firmware.get(7));
    }

    @Test
    public void cancelledUploadStops() {
        state.refuseBlock = 2;
        UploadTask task = uploadFirmware(image());
        // Cancelled while the resend is pending: no further progress comes even after 3 s, and
        // nothing is stored for target 7.
        task.cancelUpload();
        wait(3000);
        assertEquals(List.of(0), progress());
        assertNull(state.firmware.get(7));
    }

    @Test
    public void logIsDownloadedWithTheSameBytes() throws Exception {
        state.log = new byte[300];
        new Random(9).nextBytes(state.log);
        drone.logEvent("read_log", true);
        idle();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The chunks are joined in arrival order, so a lost, doubled or reordered chunk makes the
        // bytes differ from the log.
        for (Object value : data) {
            if (value instanceof RecordBuffer) {
                for (byte[] chunk : ((RecordBuffer) value).chunks) file.write(chunk);
            }
        }
        assertArrayEquals(state.log, file.toByteArray());
    }
}

/*
 * Opens a full AppModel connection through a USB controller whose serial port points at a running
 * DroneStandIn. Each test then changes drone 0's simulated state or sends DroneObject commands. It
 * checks the status panel's views, the spoken warnings and what the drone records. The panel
 * updates from AppModel's IMU LiveData through the observer connect() installs. Reports arrive off
 * the test thread, so tests poll with waitUntil for the report that carries a change. AppModel is
 * shared, so connect() calls freshState() first, and tearDown waits and drains the looper so late
 * posts miss the next test.
 */
package app.viewmodel;

import static app.base.FreshStateKt.freshState;
import static app.base.WaitUntilKt.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.ixdenix.ags.R;
import com.ixdenix.ags.model.Plan;
import com.ixdenix.ags.viewmodel.task.StationTask;
import com.ixdenix.api.usbserial.driver.UsbSerialPort;
import com.ixdenix.api.widget.BatteryView;
import com.ixdenix.api.widget.SignalView;

import java.io.DataInputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import app.device.EventBus;
import app.device.PathCodec;
import app.device.StatusTextFormatter;
import app.geo.CoordTransform.LatLng2;
import app.link.ControllerScanner;
import device.protocol.EmptyRecordF;
import device.protocol.ImuData;
import device.protocol.ProtocolDevice;
import device.protocol.VersionRecord;
import gps.GpsFix;
import kotlinx.coroutines.CoroutineScopeKt;
import notify.Notifier;
import notify.SendResult;
import route.RoutePoint;
import standin.DroneStandIn;
import voice.VoiceService;

/** The drone's status on the flight screens' panel, and the commands they send, against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DroneStatusTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppModel model = AppModel.INSTANCE;
    private DroneStandIn standIn;
    private DroneStandIn.DroneState state;
    private DroneObject drone;
    /**
     * Only the views held in fields are checked; the others passed to the panel below just fill
     * its constructor.
     */
    private final TextView height = new TextView(context), distance = new TextView(context), sprayed = new TextView(context),
            time = new TextView(context), gps = new TextView(context), drug = new TextView(context),
            warning = new TextView(context), mode = new TextView(context), battery = new TextView(context);
    private final View warnView = new View(context);
    private final StatusTextFormatter.StatusPanel panel = new StatusTextFormatter.StatusPanel(new BatteryView(context, null),
            battery, height, new TextView(context), distance, sprayed, time, gps, new TextView(context), drug,
            new SignalView(context, null), new TextView(context), warnView, warning, mode, null);

    @Before
    public void connect() {
        freshState();
        standIn = startStandIn();
        state = standIn.drones[0];
        // Points the serial port the model opens at DroneStandIn's address, so all drone traffic
        // reaches it.
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, standIn.getAddress());
        UsbDevice controller = Shadow.newInstanceOf(UsbDevice.class);
        // A shadowed UsbDevice has no name of its own, so one is set on its field; it is then
        // registered with permission already granted.
        ReflectionHelpers.setField(controller, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(controller, true);
        model.setController(new ControllerScanner(model));
        AppModel.openDevice(model, context, "usb", null, 4, null);
        // Opening completes off the test thread, so the test waits until the model holds a drone.
        waitUntil(() -> AppModel.getDrone() != null);
        drone = AppModel.getDrone();
        // As the flight screens do: each report updates the panel.
        AppModel.getImuData().observeForever(imu -> panel.update(imu, null));
    }

    /**
     * Wraps the checked IOException, so connect() need not declare it.
     */
    private static DroneStandIn startStandIn() {
        try {
            return DroneStandIn.start(0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        AppModel.shutdown();
        standIn.stop();
        // AppModel's LiveData outlive the test: let what the link posted arrive before the next.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null until the first report arrives, hence the null checks in the first waits.
     */
    private ImuData imu() {
        return AppModel.getImuData().getValue();
    }

    private String text(int id) {
        return context.getString(id);
    }

    @Test
    public void panelShowsTheDronesStateAndItsWarning() {
        state.flightMode = 4;
        state.height = 3.5f;
        state.sprayed = 2.4f;
        state.drug = 8.5f;
        state.flightTime = 125;
        // 0.001 degree of latitude north of home is about 111 m, shown as "111 m".
        state.latitude = state.homeLatitude + 0.001;
        // Polls for a report carrying both the flight time of 125 and the code 111; reports sent
        // while the fields were being set may carry only some of them.
        waitUntil(() -> imu() != null && imu().fStatus == 125 && imu().syncCode == 111);
        assertEquals("3.5 m (20.0 m)", height.getText().toString());
        assertEquals("111 m", distance.getText().toString());
        assertEquals("2.4 L", sprayed.getText().toString());
        assertEquals("8.5 L", drug.getText().toString());
        // 125 seconds is shown as minutes and seconds, 2:05.
        assertEquals("2:05", time.getText().toString());
        assertEquals("50.4 V", battery.getText().toString());
        assertEquals("R12", gps.getText().toString());
        assertEquals(text(R.string.voice_mode_gps), mode.getText().toString());
        assertEquals(View.GONE, warnView.getVisibility());

        state.flightMode = 18;
        state.hoverReason = 7;
        // The fix value changes only the letter before 12, from R to H.
        state.fix = 5;
        waitUntil(() -> imu().whileCode == 18);
        assertEquals(text(R.string.voice_mode_hover), mode.getText().toString());
        assertEquals(View.VISIBLE, warnView.getVisibility());
        // Hover reason 7 shows as the low-drug warning and makes the warning view visible.
        assertEquals(text(R.string.voice_warn_low_drug), warning.getText().toString());
        assertEquals("H12", gps.getText().toString());
    }

    @Test
    public void flightCommandsChangeWhatTheDroneReports() {
        // sendUpload starts a takeoff: the drone reports 17 while climbing, then 18 once hovering
        // at 5.0 m.
        drone.sendUpload();
        waitUntil(() -> imu() != null && imu().whileCode == 17);
        assertEquals(text(R.string.voice_mode_auto_takeoff), mode.getText().toString());
        waitUntil(() -> imu().whileCode == 18);
        assertEquals("5.0 m (20.0 m)", height.getText().toString());

        state.latitude += 0.001;
        // Warning 4 shows as a misplaced controller; resetSticks clears it to 0, which hides the
        // warning view.
        state.warning = 4;
        waitUntil(() -> imu().publicCode == 4);
        assertEquals(text(R.string.voice_warn_controller_misplace), warning.getText().toString());
        drone.resetSticks();
        waitUntil(() -> imu().publicCode == 0);
        assertEquals(View.GONE, warnView.getVisibility());

        // sendSync sends the drone home. It reports 19 on the way and 26 once over home, at 0 m
        // distance. It then reports 0, with height 0.0, on the ground.
        drone.sendSync();
        waitUntil(() -> imu().whileCode == 19);
        assertEquals(text(R.string.voice_mode_gohome), mode.getText().toString());
        waitUntil(() -> imu().whileCode == 26);
        assertEquals(state.homeLatitude, state.latitude, 1e-9);
        assertEquals("0 m", distance.getText().toString());
        waitUntil(() -> imu().whileCode == 0);
        assertEquals("0.0 m (20.0 m)", height.getText().toString());

        drone.sendUpload();
        waitUntil(() -> imu().whileCode == 18);
        // Aborting from a hover reports 26 with the land mode, and the drone descends until its
        // height is 0.
        drone.sendAbort();
        waitUntil(() -> imu().whileCode == 26);
        assertEquals(text(R.string.voice_mode_land), mode.getText().toString());
        waitUntil(() -> state.height == 0);

        // The first sendAb reports return code 1 and the second reports 3; getAbText turns 3 into
        // the B point text.
        drone.sendAb();
        waitUntil(() -> imu().returnCode == 1);
        drone.sendAb();
        waitUntil(() -> imu().returnCode == 3);
        drone.sendReady();
        waitUntil(() -> imu().privateCode == 1);
        assertEquals(text(R.string.voice_ab_b), StatusTextFormatter.INSTANCE.getAbText(context, imu().returnCode));
    }

    @Test
    public void calibrationCommandsReachTheDroneAndAreAnswered() {
        // The listener adds reports while waitUntil scans the list, so a copy-on-write list keeps
        // the scan from a concurrent modification.
        List<Object> reports = new CopyOnWriteArrayList<>();
        drone.addDataListener(report -> {
            reports.add(report);
            return kotlin.Unit.INSTANCE;
        });
        // syncCommander starts pump calibration and sendQuery ends it, answered with an
        // EmptyRecordF. sendSwitch and sendPing do the same for the sticks, answered through the
        // byte-array LiveData.
        drone.syncCommander();
        waitUntil(() -> state.pumpCalibrating);
        drone.sendQuery();
        waitUntil(() -> !state.pumpCalibrating && reports.stream().anyMatch(r -> r instanceof EmptyRecordF));
        drone.sendSwitch();
        waitUntil(() -> state.sticksCalibrating);
        drone.sendPing();
        waitUntil(() -> !state.sticksCalibrating && model.getByteArrayLive().getValue() != null);
        drone.sendInt(250);
        drone.setMotorValue(30);
        drone.sendReturn();
        // Only the last command is waited for; the asserts on seedWeight and lockTime rely on the
        // three being handled in call order.
        waitUntil(() -> state.commands.contains("22/9"));
        assertEquals(250, state.seedWeight);
        assertEquals(30, state.lockTime);
    }

    @Test
    public void planIsFlownAndItsCompletedLineGrows() {
        // Points 0.0003 degree apart, about 33 m.
        List<RoutePoint> points = List.of(new RoutePoint(30.5003, 114.3, false, 0),
                new RoutePoint(30.5006, 114.3, false, 0), new RoutePoint(30.5006, 114.3003, false, 0));
        drone.logEvent("upload_route_v2", points, 1f);
        waitUntil(() -> state.waypoints.size() == 3);
        drone.bindPlan(new Plan(0, PathCodec.INSTANCE.toStrings(points), 5f, 3f, 5f, 10f, 0, 1L, ""), 77);
        drone.setGraphId("10010");
        List<List<LatLng2>> lines = new CopyOnWriteArrayList<>();
        drone.getCompletionLive().observeForever(lines::add);
        // Waits until the bound plan's key 77 and its spray flags have reached the drone.
        waitUntil(() -> state.planKey == 77 && state.sprayFlags == 18);

        // With 0.2 left, the drone stops in a hover with code 7, the low-drug warning. The
        // completed line then has 2 points, the first at the first waypoint.
        state.drug = 0.2f;
        drone.sendStart();
        waitUntil(() -> imu() != null && imu().whileCode == 18 && imu().importCode == 7);
        assertEquals(text(R.string.voice_warn_low_drug), warning.getText().toString());
        List<LatLng2> line = lines.get(lines.size() - 1);
        assertEquals(2, line.size());
        assertEquals(30.5003, line.get(0).lat, 1e-7);

        state.drug = 10;
        // Refilled and resumed, the drone finishes with code 3, and the completed line grows to 4
        // points.
        drone.resume();
        waitUntil(() -> imu().whileCode == 18 && imu().importCode == 3);
        assertEquals(text(R.string.voice_warn_finish), warning.getText().toString());
        assertEquals(4, lines.get(lines.size() - 1).size());
        drone.resetMode();
        waitUntil(() -> imu().modeVolatile == 0 && imu().pitchRaw == 0);
    }

    @Test
    public void stationModeIsSwitchedInTheFormOfItsFirmware() throws Exception {
        String address = "00:11:22:33:44:66";
        // The standard Serial Port Profile UUID; the shadow socket lets the test read what the
        // station writes and feed it replies.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        List<Boolean> links = new CopyOnWriteArrayList<>();
        ProtocolDevice station = new ProtocolDevice(address, new ProtocolDevice.Listener() {
            public void onData(Object data) {
            }

            public void onRtcm(byte[] rtcm) {
            }

            public void onVersion(VersionRecord version) {
            }

            public void onPdtReceived(String pdt) {
            }

            public void onLocationReceived(GpsFix location) {
            }

            public void onConnectionChanged(boolean connected) {
                links.add(connected);
            }
        }, false);
        // The station link connects asynchronously, so the task starts only after it reports
        // connected.
        waitUntil(() -> links.contains(true));
        List<SendResult> results = new CopyOnWriteArrayList<>();
        StationTask task = new StationTask(station, "bs", 800000100, true);
        task.setContext(context);
        task.setScope(CoroutineScopeKt.MainScope());
        task.setNotifier(new Notifier() {
            public void post(Object msg) {
            }

            public void send(SendResult result) {
                results.add(result);
            }
        });
        task.execute();
        // The test carries the exchange by hand. readFully blocks until the task has written its
        // 11-byte frame. DroneStandIn answers that frame, and the first reply is written back into
        // the socket.
        byte[] frame = new byte[11];
        new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(frame);
        List<byte[]> replies = new CopyOnWriteArrayList<>();
        standIn.receive(frame, frame.length, replies::add);
        shadowOf(socket).getInputStreamFeeder().write(replies.get(0));
        waitUntil(() -> !results.isEmpty());
        assertTrue(results.get(0).getSuccess());
        // The last command the drone recorded is 22/60, the station mode switch.
        assertEquals("22/60", state.commands.get(state.commands.size() - 1));
    }

    @Test
    public void voiceSpeaksThePanelsWarnings() {
        VoiceService.Companion.start(context);
        // The service creates its TextToSpeech asynchronously, so the test waits for the instance
        // before reading it.
        waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        state.flightMode = 18;
        state.hoverReason = 7;
        // The asserts that follow rely on the warning and the mode having been spoken by the time
        // the hovering announcement is.
        waitUntil(() -> shadowOf(tts).getSpokenTextList().contains(text(R.string.voice_hovering)));
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertTrue(spoken.contains(text(R.string.voice_warn_low_drug)));
        assertTrue(spoken.contains(text(R.string.voice_mode_hover)));
        VoiceService.Companion.stop();
        // Stopping the service shuts its TextToSpeech down.
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void voiceStoppedBeforeItIsReadyStaysSilent() throws InterruptedException {
        VoiceService.Companion.start(context);
        // Stopped at once, before the engine can be ready.
        VoiceService.Companion.stop();
        waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        // The sleep and idle let any late start-up callback run before the event is posted, so
        // silence is not just a callback still pending.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.instance.postVoiceEvent("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().isEmpty());
    }
}

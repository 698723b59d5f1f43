package app.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.device.EventBus;
import app.device.PathCodec;
import app.geo.CoordTransform.LatLng2;
import app.usb.Link;
import device.protocol.AbRecord;
import device.protocol.Batch;
import device.protocol.BkRecord;
import device.protocol.ByteArrayPair;
import device.protocol.Counter;
import device.protocol.DoubleArrayHolder;
import device.protocol.DoubleRecord;
import device.protocol.EmptyRecordF;
import device.protocol.EventSource;
import device.protocol.ExtendedRecord;
import device.protocol.ImuData;
import device.protocol.IntValue;
import device.protocol.MissionInfo;
import device.protocol.MultiRecord;
import device.protocol.PidInfo;
import device.protocol.PointF2;
import device.protocol.PosRecord;
import device.protocol.ProtocolCallback;
import device.protocol.Range;
import device.protocol.RecordContainer;
import device.protocol.SampleBatch;
import device.protocol.ShortArrayPair;
import device.protocol.ShortPair;
import device.protocol.TrackList;
import device.protocol.Vector3;
import device.protocol.VersionRecord;
import device.protocol.WaypointUploader;
import route.RoutePoint;
import route.Track;
import com.ixdenix.ags.model.Plan;
import com.ixdenix.ags.model.Sortie;
import com.ixdenix.ags.model.SortieHistory;
import com.ixdenix.ags.model.TrackNode;
import app.ags.sync.AgsRepository;
import app.device.SortieCache;
import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One drone on the link: its bytes run through the flight controller codec (WaypointUploader over
 * VkProtocolCodec), and what it reports goes to the LiveData streams it was handed, while it is
 * the current drone (notifications on). Its own position, home, auxiliary points and no-fly zone
 * are kept whether it is current or not, for the map. The screens command it through the members
 * below and through logEvent (uploads and log downloads).
 */
public class DroneObject extends EventSource implements ProtocolCallback {

    private final WaypointUploader uploader;
    private final Context context;
    /**
     * Gates only the streams handed in by the setters. The drone's own streams (IMU, home, points,
     * zone, route, completion) always post.
     */
    private volatile boolean notifyEnabled;
    /**
     * Set by the version or engine record, whichever arrived last.
     */
    private String droneSerial = "";
    /**
     * The spray centers of the current sortie. The list only grows until resetSortie.
     */
    private final List<PosRecord> positions = new ArrayList<>();

    private MutableLiveData<ImuData> imuData;
    private MutableLiveData<ShortArrayPair> pwmData;
    private MutableLiveData<SampleBatch> motorData;
    private MutableLiveData<ByteArrayPair> rcafData;
    private MutableLiveData<TrackList> apTypeData;
    private MutableLiveData<PidInfo> pidData;
    private MutableLiveData<PointF2> flowData;
    private MutableLiveData<RecordContainer> batteryData;
    private MutableLiveData<MultiRecord> engineData;
    private MutableLiveData<AbRecord> abData;
    private MutableLiveData<Integer> rssiData;
    private MutableLiveData<VersionRecord> verData;
    private MutableLiveData<EmptyRecordF> pumpData;
    private MutableLiveData<ExtendedRecord> deviceData;
    private MutableLiveData<List<Float>> areaData;
    private MutableLiveData<List<PosRecord>> posData;
    private MutableLiveData<ShortPair> warnData;
    private MutableLiveData<BkRecord> breakPointData;
    private MutableLiveData<Range> seedData;
    private MutableLiveData<Batch> ecuData;
    private MutableLiveData<IntValue> wlData;
    private final MutableLiveData<ImuData> imuLiveData = new MutableLiveData<>();
    private final MutableLiveData<Vector3> ackData = new MutableLiveData<>();
    private final MutableLiveData<DoubleRecord> eventData = new MutableLiveData<>();
    private final MutableLiveData<DoubleArrayHolder> logData = new MutableLiveData<>();

    public DroneObject(Link.Sink sink, Context context) {
        this.context = context;
        this.uploader = new WaypointUploader(0, this, sink);
        // Asks for the versions as soon as the drone is created, so the serial is known early.
        uploader.sendCommand35();
    }

    /** Bytes received from this drone. */
    public void sendRaw(byte[] bytes) {
        uploader.receive(bytes);
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    /** The version record's serial (asked for when the drone is first heard), or the engine record's where one comes. */
    public String getDroneSerial() {
        return droneSerial;
    }

    /**
     * Streams that have not been handed in yet are skipped, and so is everything while this is not
     * the current drone.
     */
    private <T> void post(MutableLiveData<T> live, T value) {
        if (notifyEnabled && live != null) live.postValue(value);
    }

    /** Every message the codec decodes. */
    @Override
    public void onFailure(Object value) {
        // Telemetry also drives the completed line and sortie recording, whether this is the
        // current drone or not.
        if (value instanceof ImuData) {
            imuLiveData.postValue((ImuData) value);
            post(imuData, (ImuData) value);
            postCompletion((ImuData) value);
            recordSortie((ImuData) value);
        }
        else if (value instanceof Vector3) ackData.postValue((Vector3) value);
        else if (value instanceof DoubleRecord) eventData.postValue((DoubleRecord) value);
        else if (value instanceof DoubleArrayHolder) logData.postValue((DoubleArrayHolder) value);
        else if (value instanceof ShortArrayPair) post(pwmData, (ShortArrayPair) value);
        else if (value instanceof SampleBatch) post(motorData, (SampleBatch) value);
        else if (value instanceof ByteArrayPair) post(rcafData, (ByteArrayPair) value);
        else if (value instanceof TrackList) post(apTypeData, (TrackList) value);
        else if (value instanceof PidInfo) post(pidData, (PidInfo) value);
        else if (value instanceof PointF2) post(flowData, (PointF2) value);
        else if (value instanceof RecordContainer) post(batteryData, (RecordContainer) value);
        else if (value instanceof MultiRecord) {
            // The engine record's label becomes the serial and replaces any serial from the
            // version record.
            droneSerial = ((MultiRecord) value).labelA;
            post(engineData, (MultiRecord) value);
        }
        else if (value instanceof AbRecord) post(abData, (AbRecord) value);
        else if (value instanceof Counter) post(rssiData, ((Counter) value).count);
        else if (value instanceof VersionRecord) {
            // Relies on VersionRecord being a MissionInfo; its missionId is the serial.
            droneSerial = ((MissionInfo) value).missionId;
            post(verData, (VersionRecord) value);
        }
        else if (value instanceof EmptyRecordF) post(pumpData, (EmptyRecordF) value);
        else if (value instanceof ExtendedRecord) post(deviceData, (ExtendedRecord) value);
        else if (value instanceof PosRecord) {
            // Each record adds a spray center. Observers get a copy of the list, so later
            // additions never change a list they already hold.
            positions.add((PosRecord) value);
            post(posData, new ArrayList<>(positions));
        }
        else if (value instanceof ShortPair) post(warnData, (ShortPair) value);
        else if (value instanceof BkRecord) post(breakPointData, (BkRecord) value);
        else if (value instanceof Range) post(seedData, (Range) value);
        else if (value instanceof Batch) post(ecuData, (Batch) value);
        else if (value instanceof IntValue) post(wlData, (IntValue) value);
        // Voice events come only from the current drone, and only from attitude and output
        // messages.
        if (notifyEnabled && (value instanceof ImuData || value instanceof ShortArrayPair)) EventBus.instance.postVoiceEvent(value);
        // Every decoded value also goes to the EventSource listeners, whatever its type.
        notifyData(value);
    }

    @Override
    public void onData(Object data) {
        notifyData(data);
    }

    /** The drone has been silent for the watchdog period. */
    @Override
    public void onConnected() {
        notifyState(false);
    }

    /** The queued commands were acknowledged (true) or given up (false). */
    @Override
    public void onActive(boolean isActive) {
        notifyState(isActive);
    }

    /** Cancels what the named job started. */
    @Override
    public void logMessage(String name) {
        // Any name other than the two below stops the uploader, including "upload_firmware",
        // "read_log_v9" and unknown names.
        switch (name) {
            case "upload_route":
                uploader.clearWaypoints();
                break;
            case "read_log":
                uploader.cancelTimeSync();
                break;
            default:
                uploader.stop();
        }
    }

    /** The jobs the transfer tasks start by name. */
    @Override
    @SuppressWarnings("unchecked")
    public void logEvent(String name, Object... args) {
        // Arguments by name: set_route_param (Track); upload_route_v2 (points, Float);
        // upload_route (Integer, points, Float, Float); upload_firmware (Integer, InputStream);
        // read_log (Boolean); read_log_v9 (Integer). Other types throw ClassCastException, and
        // unknown names are ignored.
        switch (name) {
            case "set_route_param":
                uploader.sendConfig((Track) args[0]);
                break;
            case "upload_route_v2":
                uploader.uploadWaypoints((List<RoutePoint>) args[0], (Float) args[1]);
                // The uploaded route also becomes the route that the completed line follows, until
                // bindPlan replaces it.
                postRoute((List<RoutePoint>) args[0]);
                break;
            case "upload_route":
                uploader.uploadRoute((Integer) args[0], (List<RoutePoint>) args[1], (Float) args[2], (Float) args[3]);
                postRoute((List<RoutePoint>) args[1]);
                break;
            case "upload_firmware":
                uploader.loadStream((Integer) args[0], (InputStream) args[1]);
                break;
            case "read_log":
                uploader.start((Boolean) args[0]);
                break;
            case "read_log_v9":
                uploader.startLooped((Integer) args[0]);
                break;
        }
    }

    /** Writes parameter {@code number} in its units (scaled as the drone reports it). */
    public void setHeightParam(int number, float value) {
        uploader.sendScaled(number, value);
    }

    /** Writes parameter {@code number} as the raw value the drone reports. */
    public void setOutput(int number, int value) {
        uploader.sendParam(number, value);
    }

    /** Writes PID value {@code number}. */
    public void setPair(int number, int value) {
        uploader.sendPair(number, value);
    }

    /** Writes the float pair of message 33 (the pump's calibration). */
    public void sendPair(float a, float b) {
        uploader.sendFloatPair(a, b);
    }

    /** Writes the work mode (parameter 30); 0 is not sent. */
    public void setWorkMode(int mode) {
        uploader.sendIfNonZero(mode);
    }

    public void setSpeed(float speed) {
        uploader.sendHeightTenths(speed);
    }

    public void sendFloat(float value) {
        uploader.sendFloat(value);
    }

    /** Asks for the parameters (message 30). */
    public void readParams() {
        uploader.sendCommand30();
    }

    /** Asks for the parameters again, after they were written. */
    public void readParamsAgain() {
        uploader.sendCommand30();
    }

    /** Asks for the PID values (message 31). */
    public void readPid() {
        uploader.sendCommand31();
    }

    /** Asks for the float pair (message 33). */
    public void readPair() {
        uploader.sendCommand33();
    }

    /** Asks for the versions (message 35). */
    public void readVersions() {
        uploader.sendCommand35();
    }

    /** Asks for the route's work parameters (message 41), whose first value is the route's checksum. */
    public void readRouteParams() {
        uploader.sendCommand41();
    }

    /** The ground station's heartbeat. */
    public void sendHeartbeat() {
        uploader.sendProbe();
    }

    public void sendReset() {
        uploader.sendReset();
    }

    /** Clears the A and B points. */
    public void clearPlan() {
        uploader.sendAreaCommand("ab");
    }

    /** Chooses the stream the drone sends: 1 outputs, 2 batteries, 3 engine, 4 devices, else attitude. */
    public void setStatus(int type) {
        uploader.sendModeCode(type);
    }

    public void setMode(int mode) {
        uploader.sendModeSwitch(mode);
    }

    /** Tests output {@code index} (sent from 1). */
    public void setFlag(int index) {
        uploader.sendCommand5(index);
    }

    /** Starts (true) or stops the engine. */
    public void setEnabled(boolean on) {
        uploader.sendBoolCommand(on);
    }

    /** Starts the work: command 1, and command 2 three seconds later. */
    public void sendStart() {
        uploader.sendStartCommand();
    }

    public void sendByte(byte command) {
        uploader.sendPublic(command);
    }

    public void sendByteInt(byte command, int value) {
        uploader.sendCommand(command, value);
    }

    public void enableRecording() {
        uploader.setEnabledFlag(true);
    }

    public void disableRecording() {
        uploader.setEnabledFlag(false);
    }

    /** Sends the route's work parameters (message 41). */
    public void setRouteParam(Track track) {
        uploader.sendConfig(track);
    }

    /** Sends a four-corner no-fly zone (inside or outside) and asks for it back (message 48). */
    public void uploadZone(double[] corners, boolean inside) {
        uploader.sendArray(corners, inside);
    }

    public void sendBreakPoint(BkRecord point) {
        uploader.sendRaw(point);
    }

    /** Sends auxiliary point {@code number} (message 11, longitude first as the drone reports it). */
    public void sendPoint(int number, LatLng2 point) {
        uploader.sendCoordinates(number, point.lat, point.lng);
    }

    public MutableLiveData<ImuData> getImuLiveData() {
        return imuLiveData;
    }

    /** The home point (message 10). */
    public MutableLiveData<Vector3> getAckData() {
        return ackData;
    }

    /** The auxiliary points (message 11). */
    public MutableLiveData<DoubleRecord> getEventData() {
        return eventData;
    }

    /** The no-fly zone the drone holds (message 48). */
    public MutableLiveData<DoubleArrayHolder> getLogData() {
        return logData;
    }

    public void setImuData(MutableLiveData<ImuData> live) {
        imuData = live;
    }

    public void setPwmData(MutableLiveData<ShortArrayPair> live) {
        pwmData = live;
    }

    public void setMotorData(MutableLiveData<SampleBatch> live) {
        motorData = live;
    }

    public void setRcafData(MutableLiveData<ByteArrayPair> live) {
        rcafData = live;
    }

    public void setApTypeData(MutableLiveData<TrackList> live) {
        apTypeData = live;
    }

    public void setPidData(MutableLiveData<PidInfo> live) {
        pidData = live;
    }

    public void setFlowData(MutableLiveData<PointF2> live) {
        flowData = live;
    }

    public void setBatteryData(MutableLiveData<RecordContainer> live) {
        batteryData = live;
    }

    public void setEngineData(MutableLiveData<MultiRecord> live) {
        engineData = live;
    }

    public void setAbData(MutableLiveData<AbRecord> live) {
        abData = live;
    }

    public void setRssiData(MutableLiveData<Integer> live) {
        rssiData = live;
    }

    public void setVerData(MutableLiveData<VersionRecord> live) {
        verData = live;
    }

    public void setPumpData(MutableLiveData<EmptyRecordF> live) {
        pumpData = live;
    }

    public void setDeviceData(MutableLiveData<ExtendedRecord> live) {
        deviceData = live;
    }

    public void setAreaData(MutableLiveData<List<Float>> live) {
        areaData = live;
    }

    public void setPosData(MutableLiveData<List<PosRecord>> live) {
        posData = live;
    }

    public void setWarnData(MutableLiveData<ShortPair> live) {
        warnData = live;
    }

    public void setBreakPointData(MutableLiveData<BkRecord> live) {
        breakPointData = live;
    }

    public void setSeedData(MutableLiveData<Range> live) {
        seedData = live;
    }

    public void setEcuData(MutableLiveData<Batch> live) {
        ecuData = live;
    }

    public void setWlData(MutableLiveData<IntValue> live) {
        wlData = live;
    }

    /** Clears the work area (command 7), as clearPlan clears the A and B points (command 6). */
    public void sendClear() {
        uploader.sendAreaCommand("area");
    }

    /**
     * The centers the drone has sprayed in this sortie (message 16), which the sortie information
     * shows in place of the drug amount on track type 13.
     */
    public int getSprayCount() {
        return positions.size();
    }

    public int getWorkCount() {
        return getSprayCount();
    }

    /** A new sortie: the centers reported so far are dropped. */
    public void resetSortie() {
        positions.clear();
        // An empty list is posted so that the map clears the centers at once.
        post(posData, new ArrayList<>(positions));
    }

    private final MutableLiveData<List<LatLng2>> routeUpdateData = new MutableLiveData<>();

    /** The route last sent to this drone (upload_route, upload_route_v2), for the map. */
    public MutableLiveData<List<LatLng2>> getRouteUpdateData() {
        return routeUpdateData;
    }

    private void postRoute(List<RoutePoint> points) {
        List<LatLng2> route = new ArrayList<>();
        for (RoutePoint p : points) route.add(new LatLng2(p.latitude, p.longitude));
        routeUpdateData.postValue(route);
        // Replaces the route set by bindPlan, so the completed line follows the route sent last.
        planRoute = points;
    }

    /** The ECU's mode (message 90), from the ECU page. */
    public void setEcuMode(int mode) {
        uploader.sendCommand90(mode);
    }

    /** The ECU's speed (message 91), from the ECU page. */
    public void setEcuSpeed(int speed) {
        uploader.sendCommand91(speed);
    }

    /** Take off (command 1, acknowledged and resent until the drone answers). */
    public void sendUpload() {
        uploader.sendCommand1();
    }

    /** Go home (command 2). */
    public void sendSync() {
        uploader.sendCommand2();
    }

    /** Land (command 4). */
    public void sendAbort() {
        uploader.sendCommand4b();
    }

    /** Ready: the drone waits at the route's start (command 10). */
    public void sendReady() {
        uploader.sendCommand10();
    }

    /** The sticks back to the middle (command 11). */
    public void resetSticks() {
        uploader.sendCommand11();
    }

    /** Goes on with the paused work (work command 114). */
    public void resume() {
        uploader.sendCommand114();
    }

    /** Takes the A and B points with the switches just written (work command 6; command 6 clears them). */
    public void sendAb() {
        uploader.sendCommand6();
    }

    /** Back to the manual mode before a route starts (work command 4). */
    public void resetMode() {
        uploader.sendCommand4();
    }

    /** Starts the pump's calibration over (work command 5). */
    public void syncCommander() {
        uploader.sendCommand5b();
    }

    /** Asks for the pump's record (message 37) when its calibration ends. */
    public void sendQuery() {
        uploader.sendCommand37();
    }

    /** Starts the sticks' calibration (work command 8). */
    public void sendSwitch() {
        uploader.sendCommand8();
    }

    /** Ends the sticks' calibration: asks for the channel tables (message 17). */
    public void sendPing() {
        uploader.sendCommand17();
    }

    /** The calibration page's return button (work command 9). */
    public void sendReturn() {
        uploader.sendCommand9();
    }

    /** The seed's weight in grams (work command 13). */
    public void sendInt(int weight) {
        uploader.sendCommand13(weight);
    }

    /** The engine's lock time in seconds (work command 84). */
    public void setMotorValue(int seconds) {
        uploader.sendCommand84(seconds);
    }

    /** The spray flags, one character a step ("10010"), sent as binary (work command 83). */
    public void setGraphId(String flags) {
        // Read as base 2: "10010" gives 18. Any character other than 0 or 1 throws
        // NumberFormatException.
        uploader.sendCommand83(Integer.parseInt(flags, 2));
    }

    private List<RoutePoint> planRoute;
    private final MutableLiveData<List<LatLng2>> completionLive = new MutableLiveData<>();
    private boolean breakpointEnabled;

    /** The plan flown: its route gives the completed line, its key goes to the drone (command 21). */
    public void bindPlan(Plan plan, int key) {
        // Replaces any route set by an upload; the completed line now follows this plan.
        planRoute = PathCodec.INSTANCE.parseBreaks(plan.getTrack());
        uploader.sendCommand21(key);
    }

    /** The completed part of the route: the waypoints passed (message 3 gives the next one) and the drone. */
    public MutableLiveData<List<LatLng2>> getCompletionLive() {
        return completionLive;
    }

    private void postCompletion(ImuData data) {
        // pitchRaw is the next waypoint, counted from 1. Below 1, or with no route, nothing is
        // posted.
        if (planRoute == null || data.pitchRaw < 1) return;
        List<LatLng2> line = new ArrayList<>();
        // For example, next waypoint 4 draws waypoints 0 to 2. The count is capped at the route's
        // size, so a larger number draws the whole route.
        for (int i = 0; i < Math.min(data.pitchRaw - 1, planRoute.size()); i++) {
            line.add(new LatLng2(planRoute.get(i).latitude, planRoute.get(i).longitude));
        }
        // The drone's position ends the line, joining the waypoints already passed to where it is
        // now.
        line.add(new LatLng2(data.latitude, data.longitude));
        completionLive.postValue(line);
    }

    /** Set while the work goes on from a breakpoint the pilot chose. */
    public boolean isBreakpointEnabled() {
        return breakpointEnabled;
    }

    public void setBreakpointEnabled(boolean enabled) {
        breakpointEnabled = enabled;
    }

    /** The engine's maintenance time in minutes (command 84, the lock time CalibAdvFragment sets), from the engine page. */
    public void setEngineMaintenanceTime(int minutes) {
        uploader.sendCommand84(minutes);
    }

    /** The sortie being flown: its cache on disk, the track not yet written, the highest speed and height. */
    private SortieCache sortieCache;
    private final ConcurrentLinkedQueue<TrackNode> sortieTrack = new ConcurrentLinkedQueue<>();
    private float sortieSpeed;
    private float sortieHeight;

    /**
     * A sortie runs while the drone reports a flight mode (0 is on the ground): its track is kept
     * in a SortieCache; on landing the sortie is posted on the event bus ("sortie", which the
     * manual flight screen shows), added to the sorties' history and saved to be uploaded.
     */
    private void recordSortie(ImuData imu) {
        long now = System.currentTimeMillis();
        // Falls back to "0" when a record set the serial to null.
        String id = droneSerial != null ? droneSerial : "0";
        // A non-zero flight mode means the drone is flying; a new sortie opens on the first such
        // fix.
        if (imu.whileCode != 0) {
            if (sortieCache == null) {
                // The sortie index is one more than the number of files already in the folder: 3
                // files gives index 4. An unreadable folder (null) counts as 0.
                File[] flown = context.getExternalFilesDir("sortie").listFiles();
                sortieCache = new SortieCache(context, id, (flown == null ? 0 : flown.length) + 1, 0f, imu.altitude,
                        0L, now, 0L, 0L, 0L, 0L);
                // The maxima start over with each sortie.
                sortieSpeed = 0f;
                sortieHeight = 0f;
            }
            sortieSpeed = Math.max(sortieSpeed, imu.speed);
            sortieHeight = Math.max(sortieHeight, imu.altitude);
            sortieTrack.add(new TrackNode(now, imu.latitude, imu.longitude, imu.altitude, imu.altitude, imu.speed, 0f,
                    imu.accelX, 0f, 0f, imu.fStatus, 0f, 0f, imu.strictValue, imu.gnssSatellites, imu.gnssFixStatus,
                    true, imu.publicCode));
        } else if (sortieCache != null) {
            // The field is cleared before the write, so the next flying fix opens a new cache
            // instead of extending this one.
            SortieCache cache = sortieCache;
            sortieCache = null;
            // The spray count is the number of centers since the last resetSortie, which recording
            // never calls.
            cache.writeTrack(sortieTrack, sortieSpeed, sortieHeight, getSprayCount());
            // The sortie is read back from the file just written, named droneId-index: drone "A1"
            // with index 4 gives sortie/A1-4.
            Sortie sortie = new SortieCache(context, new File(context.getExternalFilesDir("sortie"), cache.getDroneId() + "-" + cache.getSortieIndex())).toSortie();
            // A sortie that cannot be read back gets no history entry, no upload and no event.
            if (sortie != null) {
                AppModel.INSTANCE.addSortie(new SortieHistory(sortie.getStartTime(), sortie.getFlightime(), sortie.getArea(), sortie.getDrug()));
                AgsRepository.INSTANCE.saveSortie(sortie, false);
                app.device.EventBus.instance.postEvent("sortie", sortie);
            }
        }
    }
}

/*
 * Process-wide hub between the device controller and the UI. It receives per-drone packets and
 * status reports through DeviceController.Reporter, routes each packet to one DroneObject per
 * drone ID, and republishes status as LiveData. Commands, RTCM correction bytes and session
 * start/stop go out through the static controller, so setController must run before any method
 * that uses it. Every drone is wired to the same telemetry LiveData objects, and notifications are
 * enabled only on the current drone; "drone" reports switch which one that is. The class also
 * holds the shared work plan, calibration points and sortie history for screens.
 */
package app.viewmodel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.ixdenix.ags.model.BlockPlan;
import com.ixdenix.ags.model.Plan;
import com.ixdenix.ags.model.QrCodeModel;
import com.ixdenix.ags.model.QxInfo;
import com.ixdenix.ags.model.SortieHistory;
import com.ixdenix.ags.model.StationInfo;
import com.ixdenix.ags.model.UserInfo;

import app.ags.sync.AgsRepository;
import app.comm.DeviceController;
import app.link.BaseController;
import app.device.QxHelper;
import app.geo.CoordTransform;
import app.geo.MappedLogWriter;
import gps.GpsFix;
import app.resources2.UserSession;
import app.rtcm.RtcmStream;
import app.usb.Link;

import device.protocol.AbRecord;
import device.protocol.Batch;
import device.protocol.BkRecord;
import device.protocol.ByteArrayPair;
import device.protocol.EmptyRecordF;
import device.protocol.ExtendedRecord;
import device.protocol.ImuData;
import device.protocol.IntValue;
import device.protocol.MultiRecord;
import device.protocol.PidInfo;
import device.protocol.PointF2;
import device.protocol.PosRecord;
import device.protocol.Range;
import device.protocol.RecordContainer;
import device.protocol.SampleBatch;
import device.protocol.ShortArrayPair;
import device.protocol.ShortPair;
import device.protocol.TrackList;
import device.protocol.VersionRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so INSTANCE and any other reference share it; the private constructor keeps
 * INSTANCE the only instance.
 */
public final class AppModel implements DeviceController.Reporter {
    public static final AppModel INSTANCE = new AppModel();
    /**
     * Set with the application context by openDeviceAt and init, and handed to each new
     * DroneObject in createDrone; a drone created before either call receives null.
     */
    public static Context appContext;
    /**
     * Set by setController. Only shutdown checks it for null, so every other method that uses it
     * needs it set first.
     */
    private static BaseController controller;
    /**
     * Set true by start and false by stop; rtcmListener reads it to choose between sendRtcm and
     * forwardRtcm on the controller.
     */
    private static boolean running;

    /**
     * 无人机管理
     */
    private static final Map<Integer, DroneObject> drones = new LinkedHashMap<>(); // 按照有序的顺序保存无人机ID
    /**
     * Starts at 0. The first drone created overwrites it, and a "drone" report may point it at an
     * ID that has no entry in drones yet. Entries in drones are added only in createDrone and none
     * are removed here, so the published ID list only grows.
     */
    private static int currentDrone = 0; // 当前飞机

    /**
     * Posted from "connection" reports; a value of 0 also detaches rtcmListener from the
     * correction stream.
     */
    private static final MutableLiveData<Integer> connectionState = new MutableLiveData<>();
    private static final MutableLiveData<String> typeLive = new MutableLiveData<>();
    private static final MutableLiveData<GpsFix> locationLive = new MutableLiveData<>();
    private static final MutableLiveData<GpsFix> locationSwitchLive = new MutableLiveData<>();
    /**
     * Fed by both "id" and "pdt" reports, so observers cannot tell which key produced a value.
     */
    private static final MutableLiveData<String> pdtInfoLive = new MutableLiveData<>();
    private static final MutableLiveData<List<Integer>> droneIdsLive = new MutableLiveData<>();
    private static final MutableLiveData<Boolean> readyLive = new MutableLiveData<>();
    private static final MutableLiveData<QxInfo> qxInfoLive = new MutableLiveData<>();
    private static final MutableLiveData<StationInfo> stationInfoLive = new MutableLiveData<>();
    /**
     * This field and every one through intLive are passed to each DroneObject in createDrone, so
     * all drones are wired to the same objects, and notifications are enabled only on the current
     * drone.
     */
    private static final MutableLiveData<ImuData> imuLive = new MutableLiveData<>();
    private static final MutableLiveData<ShortArrayPair> shortArrayLive = new MutableLiveData<>();
    private static final MutableLiveData<SampleBatch> sampleLive = new MutableLiveData<>();
    private static final MutableLiveData<ByteArrayPair> byteArrayLive = new MutableLiveData<>();
    private static final MutableLiveData<TrackList> trackLive = new MutableLiveData<>();
    private static final MutableLiveData<PidInfo> pidLive = new MutableLiveData<>();
    private static final MutableLiveData<PointF2> pointLive = new MutableLiveData<>();
    private static final MutableLiveData<MultiRecord> multiLive = new MutableLiveData<>();
    private static final MutableLiveData<RecordContainer> recordLive = new MutableLiveData<>();
    private static final MutableLiveData<AbRecord> abLive = new MutableLiveData<>();
    private static final MutableLiveData<Integer> droneCountLive = new MutableLiveData<>();
    private static final MutableLiveData<VersionRecord> versionLive = new MutableLiveData<>();
    private static final MutableLiveData<EmptyRecordF> emptyLive = new MutableLiveData<>();
    private static final MutableLiveData<ExtendedRecord> extendedLive = new MutableLiveData<>();
    private static final MutableLiveData<List<Float>> floatsLive = new MutableLiveData<>();
    private static final MutableLiveData<List<PosRecord>> posLive = new MutableLiveData<>();
    private static final MutableLiveData<ShortPair> shortPairLive = new MutableLiveData<>();
    private static final MutableLiveData<BkRecord> bkLive = new MutableLiveData<>();
    private static final MutableLiveData<Range> rangeLive = new MutableLiveData<>();
    private static final MutableLiveData<Batch> batchLive = new MutableLiveData<>();
    private static final MutableLiveData<IntValue> intLive = new MutableLiveData<>();

    /**
     * Static, so setPendingId writes one value shared by every caller; nothing else in this class
     * reads it.
     */
    private static Long pendingId;

    /**
     * Registered on QxManager's correction stream by connectToCloud and by QxInfoHandler. Each
     * chunk of correction bytes is passed to the controller through sendRtcm while a session is
     * running and through forwardRtcm otherwise.
     */
    private static final RtcmStream.DataSink rtcmListener = new RtcmStream.DataSink() {
        @Override
        public void onBytes(byte[] rtcm) {
            Log.d("devtag", "send " + rtcm.length + " to " + isRunning());
            INSTANCE.sendRtcm(isRunning(), rtcm);
        }
    };

    /**
     * 为新出现的无人机ID创建无人机对象
     * @param droneId 无人机ID
     * @return 无人机管理类
     */
    private DroneObject createDrone(int droneId) {
        // DroneSink carries this ID, so bytes the drone writes go out through
        // controller.sendPayload tagged with it.
        DroneObject drone = new DroneObject(new DroneSink(droneId), getAppContext());
        drone.setImuData(imuLive);
        drone.setPwmData(shortArrayLive);
        drone.setMotorData(sampleLive);
        drone.setRcafData(byteArrayLive);
        drone.setApTypeData(trackLive);
        drone.setPidData(pidLive);
        drone.setFlowData(pointLive);
        drone.setBatteryData(recordLive);
        drone.setEngineData(multiLive);
        drone.setAbData(abLive);
        drone.setRssiData(droneCountLive);
        drone.setVerData(versionLive);
        drone.setPumpData(emptyLive);
        drone.setDeviceData(extendedLive);
        drone.setAreaData(floatsLive);
        drone.setPosData(posLive);
        drone.setWarnData(shortPairLive);
        drone.setBreakPointData(bkLive);
        drone.setSeedData(rangeLive);
        drone.setEcuData(batchLive);
        drone.setWlData(intLive);

        // The first drone seen becomes current and is enabled here, as is a drone that a "drone"
        // report selected before it sent anything. Other later drones start muted until a "drone"
        // report selects them.
        if(drones.isEmpty() || droneId == currentDrone) {
            drone.setNotifyEnabled(true);
            currentDrone = droneId;
            // Keeps the static drone field, which getDrone, getCurrent and getDroneObject return,
            // in step with currentDrone.
            AppModel.drone = drone;
        }
        // The put comes after the isEmpty test. If the order were reversed, the map would never be
        // empty at that test, and the first drone would stay muted unless its ID happened to equal
        // the starting value 0.
        drones.put(droneId, drone);
        // Published after the put, so the list already contains the new ID.
        publishDroneIds();
        return drone;
    }

    // default-argument variant of connect: bit 4 of mask selects an empty address
    public static void openDevice(AppModel instance, Context context, String type, String address, int mask, Object obj) {
        // For example, a mask of 4 or 5 replaces the address with an empty string, while a mask of
        // 1 keeps it. obj is not read.
        if ((mask & 4) != 0) address = "";
        instance.openDeviceAt(context, type, address);
    }

    public static BaseController getController() {
        return controller;
    }

    public static RtcmStream.DataSink getRtcmListener() {
        return rtcmListener;
    }

    private void publishDroneIds() {
        // Copies the keys into a new list in insertion order, so observers get a snapshot. For
        // example, drones that first appear as 7 and then 3 give [7, 3].
        List<Integer> ids = new ArrayList<>();
        for(int id: drones.keySet()) {
            ids.add(id);
        }
        // postValue lets packet threads publish. LiveData hands the value to the main thread, and
        // if several posts land before it runs, only the last one is delivered.
        droneIdsLive.postValue(ids);
    }

    private AppModel() {
    }

    public static boolean isRunning() {
        return running;
    }

    public void onLocationUpdate(GpsFix fix) {

    }


    public void sendCommand(String cmd, String data) {
        controller.sendCommand(cmd, data);
        // A "type" command also updates typeLive locally, matching what a "type" status report
        // does.
        if ("type".equals(cmd)) {
            typeLive.postValue(data);
        }
    }

    public MutableLiveData<String> getTypeLive() {
       return typeLive;
    }

    public MutableLiveData<ShortArrayPair> getShortArrayLive() {
        return shortArrayLive;
    }

    public MutableLiveData<GpsFix> getLocationSwitchLive() {
        return locationSwitchLive;
    }

    public MutableLiveData<String> getPdtInfoLive() {
        return pdtInfoLive;
    }

    public MutableLiveData<Integer> getConnectionStateLive() {
        return connectionState;
    }

    public void goHome() {
        controller.requestVersion();
    }

    public MutableLiveData<Boolean> getReadyLive() {
        return readyLive;
    }

    public MutableLiveData<QxInfo> getQxInfoLive() {
        return qxInfoLive;
    }

    public MutableLiveData<StationInfo> getStationInfoLive() {
        return stationInfoLive;
    }

    public MutableLiveData<ImuData> getImuLive() {
        return imuLive;
    }

    public void disconnect() {
        controller.disconnect();
    }

    public MutableLiveData<ByteArrayPair> getByteArrayLive() {
        return byteArrayLive;
    }

    public void unregisterRtcm() {
        QxManager.INSTANCE.removeListener(rtcmListener);
    }

    public MutableLiveData<List<Integer>> getDroneIdsLive() {
        return droneIdsLive;
    }

    public MutableLiveData<Integer> getDroneCountLive() {
        return droneCountLive;
    }

    public MutableLiveData<GpsFix> getLocationLive() {
        return locationLive;
    }

    public MutableLiveData<Range> getRangeLive() {
        return rangeLive;
    }

    public void sendRtcm(boolean secure, byte[] data) {
        // rtcmListener passes isRunning() as this flag, so inside a session the bytes go through
        // sendRtcm and outside one through forwardRtcm.
        if (secure)
            controller.sendRtcm(data);
        else
            controller.forwardRtcm(data);
    }

    public void sendRaw(byte[] data) {
        // Uses payload ID 0, whereas DroneSink tags each write with its own drone's ID.
        controller.sendPayload(0, data);
    }

    @Override
    public void onPacket(int droneId, byte[] bytes) {
        // An unknown ID first creates its DroneObject and then delivers the packet to it, so the
        // first packet from a new drone is not dropped.
        DroneObject drone = drones.get(droneId);
        if (drone != null)
            drone.sendRaw(bytes);
        else {
            // new drone detected, add new to manage
            drone = createDrone(droneId);
            drone.sendRaw(bytes);
        }
    }

    @Override
    public void onStatus(String string, Object content) {
        // The cast applied to content depends on the key. A value of the wrong type throws
        // ClassCastException, a null content for "connection" or "drone" throws on unboxing, and
        // unknown keys are ignored.
        switch (string) {
            case "connection":
                int state = (int) content;
                connectionState.postValue(state);
                // State 0 only detaches rtcmListener; the stream itself stays open, and
                // connectToCloud or QxInfoHandler add the listener again.
                if (state == 0) {
                    // 掉线则清除RTCM通道
                    QxManager.INSTANCE.removeListener(rtcmListener);
                }
                break;
            case "id":
            case "pdt":
                pdtInfoLive.postValue((String) content);
                MappedLogWriter.writeLog("pdtinfo: " + content);
                break;
            case "type":
                typeLive.postValue((String) content);
                break;
            case "drone":
                int droneID = (int) content;
                // The old drone is muted before the new one is enabled. An ID with no drone yet
                // still becomes current, and createDrone enables it when it appears.
                if (currentDrone != droneID) { // change drone
                    DroneObject oldDrone = drones.get(currentDrone);
                    if (oldDrone != null)
                        oldDrone.setNotifyEnabled(false);
                    DroneObject newDrone = drones.get(droneID);
                    if (newDrone != null)
                        newDrone.setNotifyEnabled(true);
                    currentDrone = droneID;
                    // Becomes null when the selected ID has not sent anything yet; createDrone
                    // then fills it in when that drone appears.
                    drone = newDrone;
                }
                break;
            case "location":
                GpsFix loc = (GpsFix) content;
                locationLive.postValue(loc);
                // Only fixes with at least one satellite are passed to the correction stream as
                // the rover position, but every fix is published.
                if (loc.getSatelliteCount() > 0) {
                    QxManager.INSTANCE.moveTo(loc.getLatitude(), loc.getLongitude(), loc.getAltitude());
                }
                break;
        }
    }

    public void openDeviceAt(Context ctx, String type, String mac) {
        // Stores the application context rather than the caller's, so the static field does not
        // keep an activity alive.
        setAppContext(ctx.getApplicationContext());
        controller.connect(ctx, type, mac);
    }

    /**
     * 检查白名单，非白名单不能获取数据
     * @param id 设备ID
     * @return true表示在白名单中，false表示不在
     */
    public boolean checkWhitelist(String id) {
        return WhiteList.INSTANCE.isWhitelisted(id);
    }

    public DroneObject getActiveDrone() {
        // Returns null both when the current ID has no drone and when its serial fails the
        // whitelist check, so callers cannot tell these cases apart.
        DroneObject current = drones.get(currentDrone);
        if (current != null && checkWhitelist(current.getDroneSerial())) { // 是否在白名单
            return current;
        }
        return null;
    }

    public void start() {
        // running is set only after startSession returns, so if that call throws, running stays
        // false.
        controller.startSession();
        running = true;
    }

    public void connectToCloud(QrCodeModel.CloudStation info) {
        // QxManager opens a cloud station only when no stream exists yet; otherwise the listener
        // just joins the stream already open.
        QxManager.INSTANCE.connectCloud(info, rtcmListener); // 添加GPS数据接收器
    }

    public void checkQx(String id) {
        // Clears the previous result first, so observers see null while the check runs;
        // QxInfoHandler later posts the new result.
        qxInfoLive.postValue(null);
        QxHelper.INSTANCE.checkQxInfo(id, QxInfoHandler.INSTANCE);
    }

    public MutableLiveData<IntValue> getIntLive() {
        return intLive;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void pause() {
        controller.requestStatus();
    }

    public MutableLiveData<VersionRecord> getVersionLive() {
        return versionLive;
    }

    public MutableLiveData<ShortPair> getShortPairLive() {
        return shortPairLive;
    }

    public MutableLiveData<SampleBatch> getSampleLive() {
        return sampleLive;
    }

    public MutableLiveData<PidInfo> getPidLive() {
        return pidLive;
    }

    public void stop() {
        controller.endSession();
        running = false;
    }

    public DroneObject getDroneById(int id) {
        return drones.get(id);
    }

    public void reset() {
        controller.resetSettings();
    }

    public void setPendingId(Long pendingId) {
        this.pendingId = pendingId;
    }

    public Long getPendingId() {
        return pendingId;
    }

    public void refresh() {
        controller.requestSettings();
    }

    public MutableLiveData<TrackList> getTrackLive() {
        return trackLive;
    }

    public MutableLiveData<ExtendedRecord> getExtendedLive() {
        return extendedLive;
    }

    public MutableLiveData<List<Float>> getFloatsLive() {
        return floatsLive;
    }

    public MutableLiveData<RecordContainer> getRecordLive() {
        return recordLive;
    }

    public MutableLiveData<BkRecord> getBkLive() {
        return bkLive;
    }

    public MutableLiveData<List<PosRecord>> getPosLive() {
        return posLive;
    }

    public MutableLiveData<AbRecord> getAbLive() {
        return abLive;
    }

    public MutableLiveData<MultiRecord> getMultiLive() {
        return multiLive;
    }

    public MutableLiveData<Batch> getBatchLive() {
        return batchLive;
    }

    public MutableLiveData<PointF2> getPointLive() {
        return pointLive;
    }

    public void setAppContext(Context context) {
        appContext = context;
    }

    private static final List<SortieHistory> sortieList = new ArrayList<>();
    private static final MutableLiveData<List<SortieHistory>> sortieListLive = new MutableLiveData<>();

    public void addSortie(SortieHistory sortie) {
        sortieList.add(sortie);
        // Posts a fresh copy on each call, so observers never hold the list that later adds
        // change. History is kept only in memory, in order of addition.
        List<SortieHistory> list = new ArrayList<>();
        list.addAll(sortieList);
        sortieListLive.postValue(list);
    }

    public MutableLiveData<List<SortieHistory>> getSortieListLive() {
        return sortieListLive;
    }

    public static List<? extends CoordTransform.LatLngAlt> workCalib;
    public static Plan workPlan;
    public static String workComment;
    public static BlockPlan workBlock;

    public void setWorkCalib(List<? extends CoordTransform.LatLngAlt> calibLocation) {
        workCalib = calibLocation;
    }

    @SuppressWarnings("unchecked")
    public List<CoordTransform.LatLngAlt> getWorkCalib() {
        // The cast returns the same list object that was stored, without copying it.
        return (List<CoordTransform.LatLngAlt>) workCalib;
    }

    public void setWorkComment(String comment) {
        workComment = comment;
    }

    public String getWorkComment() {
        return workComment;
    }

    public void setWorkPlan(Plan plan) {
        workPlan = plan;
    }

    public Plan getWorkPlan() {
        return workPlan;
    }

    public void setWorkBlock(BlockPlan block) {
        workBlock = block;
    }

    public BlockPlan getWorkBlock() {
        return workBlock;
    }

    public void setController(BaseController c) {
        controller = c;
    }

    public void init(Context ctx) {
        // The context is stored before autoConnect, so drones created by early packets receive it.
        setAppContext(ctx.getApplicationContext());
        controller.autoConnect(ctx);
    }

    /**
     * 检查登录是否过期了
     * 要求：
     * 1、现在是登录状态（不是不登录状态）
     * 2、账号类型为4时，记录的时间距离现在小于1天
     * @return true表示登录有效， false表示登录失效
     */
    public boolean isSessionValid() {
        // With no logged-in user the session is invalid. Only account type 4 gets a time limit;
        // every other type stays valid while logged in.
        UserInfo info = UserSession.INSTANCE.getUserInfo();
        if (info == null) {
            return false;
        }
        if (info.getAccountType() == 4) {
            AgsRepository repo = AgsRepository.INSTANCE;
            // For type 4, a non-negative getUnsyncedCount value is compared as a millisecond time:
            // 86,400,000 ms (one day) or more before now ends the session, and a negative value
            // keeps it valid.
            if (repo.getUnsyncedCount() >= 0 && System.currentTimeMillis() - repo.getUnsyncedCount() >= 24 * 60 * 60 * 1000L) {
                return false;
            }
        }
        return true;
    }

    /** Whether every sortie saved here has reached the server (the repository keeps the oldest that has not). */
    public boolean isLocalDataUploaded() {
        return AgsRepository.INSTANCE.getUnsyncedCount() < 0;
    }

    /** The team the user works in; null when none. */
    public static Long currentGroupId;

    /** The current drone, null until one reports. */
    public static DroneObject drone;

    private static final MutableLiveData<Integer> signalLive = new MutableLiveData<>();

    /**
     * getDrone, getCurrent and getDroneObject all return the same static field.
     */
    public static DroneObject getDrone() {
        return drone;
    }

    public static DroneObject getCurrent() {
        return drone;
    }

    public static DroneObject getDroneObject() {
        return drone;
    }

    public static MutableLiveData<List<Integer>> getDroneIds() {
        return droneIdsLive;
    }

    public static MutableLiveData<ImuData> getImuData() {
        return imuLive;
    }

    /** The image link's signal, as the video receiver reports it. */
    public static MutableLiveData<Integer> getSignalState() {
        return signalLive;
    }

    public static void shutdown() {
        // The only controller call guarded against a null controller, so it can run before
        // setController.
        if (controller != null) controller.disconnect();
    }

    public void setParam(String cmd, String data) {
        // Same as sendCommand, including the local typeLive update for "type".
        sendCommand(cmd, data);
    }

    /**
     * One sink per drone, created in createDrone. It reads the static controller at write time, so
     * a controller replaced through setController is also used by drones that already exist.
     */
    private static class DroneSink implements Link.Sink {

        private final int droneId;

        public DroneSink(int id) {
            droneId = id;
        }

        @Override
        public void write(byte[] bytes) {
            controller.sendPayload(droneId, bytes);
        }
    }
}

package app.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.usb.Link;
import device.protocol.AbRecord;
import device.protocol.Batch;
import device.protocol.BkRecord;
import device.protocol.ByteArrayPair;
import device.protocol.Counter;
import device.protocol.EmptyRecordF;
import device.protocol.EventSource;
import device.protocol.ExtendedRecord;
import device.protocol.ImuData;
import device.protocol.IntValue;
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
import device.protocol.VersionRecord;
import device.protocol.WaypointUploader;

/**
 * One drone on the link: its bytes run through the flight controller codec (WaypointUploader over
 * VkProtocolCodec), and what it reports goes to the LiveData streams it was handed, while it is
 * the current drone (notifications on).
 */
public class DroneObject extends EventSource implements ProtocolCallback {

    private final WaypointUploader uploader;
    private final Context context;
    private volatile boolean notifyEnabled;
    private String droneSerial = "";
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

    public DroneObject(Link.Sink sink, Context context) {
        this.context = context;
        this.uploader = new WaypointUploader(0, this, sink);
    }

    /** Bytes received from this drone. */
    public void sendRaw(byte[] bytes) {
        uploader.receive(bytes);
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    public String getDroneSerial() {
        return droneSerial;
    }

    private <T> void post(MutableLiveData<T> live, T value) {
        if (notifyEnabled && live != null) live.postValue(value);
    }

    /** Every message the codec decodes. */
    @Override
    public void onFailure(Object value) {
        if (value instanceof ImuData) post(imuData, (ImuData) value);
        else if (value instanceof ShortArrayPair) post(pwmData, (ShortArrayPair) value);
        else if (value instanceof SampleBatch) post(motorData, (SampleBatch) value);
        else if (value instanceof ByteArrayPair) post(rcafData, (ByteArrayPair) value);
        else if (value instanceof TrackList) post(apTypeData, (TrackList) value);
        else if (value instanceof PidInfo) post(pidData, (PidInfo) value);
        else if (value instanceof PointF2) post(flowData, (PointF2) value);
        else if (value instanceof RecordContainer) post(batteryData, (RecordContainer) value);
        else if (value instanceof MultiRecord) {
            droneSerial = ((MultiRecord) value).labelA;
            post(engineData, (MultiRecord) value);
        }
        else if (value instanceof AbRecord) post(abData, (AbRecord) value);
        else if (value instanceof Counter) post(rssiData, ((Counter) value).count);
        else if (value instanceof VersionRecord) post(verData, (VersionRecord) value);
        else if (value instanceof EmptyRecordF) post(pumpData, (EmptyRecordF) value);
        else if (value instanceof ExtendedRecord) post(deviceData, (ExtendedRecord) value);
        else if (value instanceof PosRecord) {
            positions.add((PosRecord) value);
            post(posData, new ArrayList<>(positions));
        }
        else if (value instanceof ShortPair) post(warnData, (ShortPair) value);
        else if (value instanceof BkRecord) post(breakPointData, (BkRecord) value);
        else if (value instanceof Range) post(seedData, (Range) value);
        else if (value instanceof Batch) post(ecuData, (Batch) value);
        else if (value instanceof IntValue) post(wlData, (IntValue) value);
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

    @Override
    public void logMessage(String name) {
        uploader.stop();
    }

    @Override
    public void logEvent(String name, Object... args) {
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
}

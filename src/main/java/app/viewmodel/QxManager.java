/*
 * Shares one RTCM correction stream among listeners. The first connectQx or connectCloud call
 * creates the stream, and later calls only add their sink to it. The stream reports to
 * stationCallback, which publishes base-station locations and a running count of data chunks. When
 * the stream reports it has closed, stationCallback clears stationClient so the next connect call
 * builds a new stream. AppModel feeds rover positions through moveTo and detaches its listener on
 * disconnect.
 */
package app.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.ixdenix.ags.model.QrCodeModel;
import com.ixdenix.ags.model.StationInfo;

import app.rtcm.QxRtcmStream;
import app.rtcm.RtcmStream;
import app.rtcm.StationClient;

/**
 * 千寻的管理
 * 记录当前连接的对象，共同使用一条连接
 */
public final class QxManager {

    /**
     * All state is static, so INSTANCE only groups the methods.
     */
    public static final QxManager INSTANCE = new QxManager();

    /**
     * Counts data chunks received across all streams since start, not a station index;
     * setCurrentStation lets callers reset it.
     */
    private static int currentStation = 0;
    private static RtcmStream stationClient;
    private static final MutableLiveData<Integer> connectionCount = new MutableLiveData<>();
    private static final MutableLiveData<StationInfo> stationLiveData = new MutableLiveData<>();
    private static final MutableLiveData<String> stationIdLiveData = new MutableLiveData<>();

    private static final RtcmStream.StreamListener stationCallback = new RtcmStream.StreamListener() {
        @Override
        public void onConnectionChanged(boolean flag) {
            // Only a close is handled; a true value changes nothing.
            if (!flag) {
                stationIdLiveData.postValue(null);
                Log.d("devtag", "rtcm closed");
                // Dropping the reference lets the next connect call create a fresh stream. Sinks
                // registered on the closed stream are not carried over; only the listener passed
                // to that call is added.
                setStationClient(null);
            }
        }

        @Override
        public void onLocation(String cid, double lat, double lng) {
            stationLiveData.postValue(new StationInfo(cid, lat, lng));
        }

        @Override
        public void onData(byte[] data) {
            currentStation++; // 每成功接收一条数据对计数加一
            connectionCount.postValue(currentStation);
        }
    };

    private QxManager() {

    }

    /**
     * 添加千寻的账号连接千寻通道
     * @param qxak 账号
     * @param qxas 账号口令
     * @param qxdsk dsk密码
     * @param qxdss dss密码
     * @param qxid 千寻编号
     * @param devtype 设备类型
     * @param listener 自定义监听器
     */
    public void connectQx(String qxak, String qxas, String qxdsk, String qxdss, String qxid, String devtype, RtcmStream.DataSink listener) {
        if(stationClient == null) {
            // A non-empty dss selects mode 2 with the dsk/dss pair; otherwise mode 1 uses ak/as.
            // For example, qxdss "" gives mode 1 with qxak and qxas.
            stationClient = (qxdss != null && qxdss.length() > 0) ?
                    new QxRtcmStream(2, qxdsk, qxdss, qxid, devtype, stationCallback) :
                    new QxRtcmStream(1, qxak, qxas, qxid, devtype, stationCallback);
            // Marks which kind of stream is open, "qx" here and "station" for the cloud path;
            // stationCallback resets it to null on close.
            stationIdLiveData.postValue("qx");
        }
        if (stationClient != null) {
            stationClient.addSink(listener);
        }
    }

    public MutableLiveData<StationInfo> getStationLiveData() {
        return stationLiveData;
    }

    public void sendListener(RtcmStream.DataSink listener) {
        if (stationClient != null) {
            stationClient.addSink(listener);
        }
    }

    public void removeListener(RtcmStream.DataSink listener) {
        if (stationClient != null) {
            stationClient.removeSink(listener);
        }
    }

    public boolean isConnected() {
        // True as soon as a stream object exists, before that stream has reported any connection.
        return stationClient != null;
    }

    public void moveTo(double lat, double lng, double alt) {
        // Without a stream the position is ignored.
        if (stationClient != null) {
            stationClient.onPosition(lat, lng, alt);
        }
    }

    public MutableLiveData<Integer> getConnectionCount() {
        return connectionCount;
    }

    public void connectCloud(QrCodeModel.CloudStation station, RtcmStream.DataSink listener) {
        if(stationClient == null) {
            // Used only when no stream exists. If a Qx stream is already open, the station info is
            // ignored and the listener joins that stream.
            stationClient = new StationClient("ACME-CLIENT", station.id, station.pass, stationCallback); // 客户端新建订阅
            stationIdLiveData.postValue("station");
        }
        if (stationClient != null) {
            stationClient.addSink(listener);
        }
    }

    public MutableLiveData<String> getStationIdLiveData() {
        return stationIdLiveData;
    }

    public static int getCurrentStation() {
        return currentStation;
    }

    public static void setCurrentStation(int currentStation) {
        QxManager.currentStation = currentStation;
    }

    public static void setStationClient(RtcmStream stationClient) {
        QxManager.stationClient = stationClient;
    }
}

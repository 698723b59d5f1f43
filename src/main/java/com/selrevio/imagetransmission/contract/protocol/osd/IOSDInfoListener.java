/*
 * Callback contract for on-screen flight telemetry: battery, heartbeat, HUD, position, GPS, wind,
 * RC channels, attitude and video state each arrive through a separate method with primitive or
 * protocol-object arguments.
 */
package com.selrevio.imagetransmission.contract.protocol.osd;

import protocol.GlobalPosition;
import protocol.RcChannels;

/**
 * Description: OSD 信息事件回调接口
 */
public interface IOSDInfoListener {

    /**
     * Wireless mode codes run from 0 to 4, but 15K takes code 4, so the codes do not follow the
     * numeric order of the names; compare them only for equality.
     */
    static final int V_INFO_WIRELESS_MODE_5K = 0;
    static final int V_INFO_WIRELESS_MODE_8K = 1;
    static final int V_INFO_WIRELESS_MODE_24K = 2;
    static final int V_INFO_WIRELESS_MODE_40K = 3;
    static final int V_INFO_WIRELESS_MODE_15K = 4;

    // 电池信息
    void onBatteryInfo(float v, float c, int cp, float t);

    // 飞行状态、飞行模式
    void onHeartbeat(boolean armed, String mode);

    // 电池状态
    void onBatteryStatus(long timestamp, int cp);

    // HUD: 地速、空速、高度
    void onHud(int baroAltitude, float groundSpeed, float airSpeed, float throttlePercentage);

    // 状态消息通知
    void onStatus(int severity, String text);

    // 当前地速、空速
    void onMisc(float airSpeed, int groundSpeed);

    /**
     * Latitude is passed as a float and longitude as an int, so implementations must read each in
     * its declared type.
     */
    void onHomePosition(float altitude, float latitude, int longitude);

    // 气压计温度
    void onPressureTemperature(float pressureTemperature);

    // 陀螺仪温度
    void onIMUTemperature(float imuTemperature);

    // 标准 GPS 数据
    void onGPSRaw(int numSv, float hdop, int satelliteStatus);

    void onWindInfo(int windDirection, float windSpeed);

    void onRcChannels(RcChannels rcChannels);

    void onGlobalPosition(GlobalPosition globalPosition);

    void onChannelRaw(int porterStatus);
    void onAttitude(float roll, float pitch);
    void onVideoInfo(long videoInfo, int recordTimeMs);
}

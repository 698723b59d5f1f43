package com.qx.wz.sdk.rtcm;

import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.Map;

/**
 * 设置用户参数，运行模式，启动服务.
 */
public interface WzRtcmManager {

    /**
     * 设置开放平台网络访问URL.
     * @param serverConfig server url config
     */
    void setServerConfig(ServerConfig serverConfig);

    /**
     * 获取Ntrip服务账号.
     *
     * @return WzRtcmAccount
     */
    WzRtcmAccount getRtcmAccount();

    /**
     * 请求差分，注册监听，等结果通过WzRtcmListener返回.
     *
     * @param rtcmUpdateListener rtcm监听
     * @param latitude           纬度
     * @param longitude          经度
     * @param extras             扩展标签(可选)
     */
    void requestRtcmUpdate(WzRtcmListener rtcmUpdateListener, double latitude, double longitude, Map<String, String> extras);

    /**
     * 发送GGA，等待差分结果返回.
     *
     * @param ggaString NMEA GGA string.
     */
    void sendGGA(String ggaString);

    /**
     * 取消注册的WzRtcmListener.
     *
     * @param rtcmUpdateListener 回调监听器
     */
    void removeUpdate(WzRtcmListener rtcmUpdateListener);

    /**
     * 销毁Manager，终止相关服务，停止更新.
     */
    void close();
}

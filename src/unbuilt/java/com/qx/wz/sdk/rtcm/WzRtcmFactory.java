package com.qx.wz.sdk.rtcm;

import android.content.Context;

import com.qx.wz.ntrip.WzNtripSetting;

/**
 * 提供WzRtcmManager对象.
 */
public class WzRtcmFactory {
    /**
     * 获取WzRtcmManager实例对象, 通过服务和账号初始化WzRtcmManager.
     * @param context 安卓上下文.
     * @param appKey appKey
     * @param appSecret appSecret
     * @param deviceType deviceType
     * @param deviceId deviceId
     * @param ntripSetting ntripSetting
     * @return WzRtcmManager
     */
    public static WzRtcmManager getWzRtcmManager(Context context, String appKey, String appSecret, String deviceType, String deviceId, WzNtripSetting ntripSetting) {
        // Builds a new WzRtcmManagerImpl on every call, so nothing is shared or cached. Each
        // caller owns its manager and is responsible for calling close.
        return  new WzRtcmManagerImpl(context, appKey, appSecret, deviceType, deviceId, ntripSetting);
    }



}

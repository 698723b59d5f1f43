/*
 * Static bridge to native code. The class initializer loads both libraries, core first, so the
 * first use of any method triggers the loading. Each method forwards one call to native code.
 */
package com.melvelia.sdk.core;

import java.util.List;

public class JNIWrapper {

    static {
        System.loadLibrary("qxwz_sdk_core");
        System.loadLibrary("sdk_core_jni");
    }

    /**
     * RtcmSDKManager.init passes the config's callback here on every init, before it queues the
     * native init message.
     */
    public static native void registerCallback(IRtcmSDKCallback callback);

    public static native int initSDK(int bdsFormat, String appKey, String appSecret, String deviceId, String deviceSecret);

    public static native List<CapInfo> getCapsInfo();

    public static native int start(int capId);

    public static native int stop(int capId);

    public static native int sendGga(String gga);

    public static native int auth();

    public static native int cleanUpSDK();

    public static native String getSDKVersion();

    public static native String getBuildInfo();

    public static native int setBdsFormat(int bdsFormat);

    public static native int setServerConfig(String serverName, int serverPort, String userId, int updateInterval);

    public static native int setOssConfig(int ntril, int ntripa);

}

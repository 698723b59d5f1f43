package com.melvelia.sdk.core;

import com.qx.wz.ntrip.WzNtripSetting;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.rtcm.RtcmStream;
import ntrip.NtripClient;
import rtk.standin.Rtcm3;

/**
 * Stand-in for the native layer of the Qianxun RTCM SDK (libqxwz_sdk_core and libsdk_core_jni,
 * outside code that can't be had). Robolectric, the host here, puts it in the place of
 * JNIWrapper's native methods (shadows= in robolectric.properties). Like the service, it reaches
 * the corrections as an NTRIP stream: host, port and mount point from WzSdkSwitcher's settings,
 * the account's key and secret as user and password. auth() answers 201 once the caster takes
 * the login, start() answers 101, each GGA goes on to the caster, and every whole RTCM 3 frame
 * comes back through the registered callback, one call each. Callbacks run on a thread of its
 * own, as the native layer's do.
 */
@Implements(value = JNIWrapper.class, isInAndroidSdk = false)
public class JNIWrapperStandIn {
    private static final ExecutorService callbacks = Executors.newSingleThreadExecutor();
    private static IRtcmSDKCallback callback;
    private static String user;
    private static String password;
    private static Session session;

    @Implementation
    protected static void __staticInitializer__() {
        // no native libraries to load
    }

    @Implementation
    protected static synchronized void registerCallback(IRtcmSDKCallback cb) {
        callback = cb;
    }

    @Implementation
    protected static synchronized int initSDK(int bdsFormat, String appKey, String appSecret, String deviceId, String deviceSecret) {
        user = appKey != null ? appKey : deviceId;
        password = appKey != null ? appSecret : deviceSecret;
        return user == null || password == null ? Constants.QXWZ_SDK_ERR_INVALID_PARAM : Constants.QXWZ_SDK_STAT_OK;
    }

    @Implementation
    protected static synchronized int auth() {
        if (user == null) {
            return Constants.QXWZ_SDK_ERR_NOT_INITED;
        }
        cleanUpSDK();
        WzNtripSetting setting = new WzNtripSetting();
        setting.setUser(user);
        setting.setPassword(password);
        session = new Session(setting);
        return Constants.QXWZ_SDK_STAT_OK;
    }

    @Implementation
    protected static synchronized int start(int capId) {
        if (session == null || !session.authed) {
            return Constants.QXWZ_SDK_ERR_NOT_AUTHED;
        }
        session.started = true;
        IRtcmSDKCallback cb = callback;
        callbacks.execute(() -> cb.onStart(capId, Constants.QXWZ_SDK_STAT_CAP_START_SUCC));
        return Constants.QXWZ_SDK_STAT_OK;
    }

    @Implementation
    protected static synchronized int sendGga(String gga) {
        if (session == null || !session.started) {
            return Constants.QXWZ_SDK_ERR_NOT_STARTED;
        }
        session.client.sendGga(gga);
        return Constants.QXWZ_SDK_STAT_OK;
    }

    @Implementation
    protected static synchronized int cleanUpSDK() {
        if (session != null) {
            session.client.onFinished();
            session = null;
        }
        return Constants.QXWZ_SDK_STAT_OK;
    }

    /** One signed-in stream: the caster's answer is the auth result, its frames the data. */
    private static final class Session implements RtcmStream.StreamListener {
        final NtripClient client;
        final Rtcm3.Splitter frames = new Rtcm3.Splitter();
        boolean authed;
        boolean started;

        Session(WzNtripSetting setting) {
            client = new NtripClient(setting, this);
        }

        @Override
        public void onConnectionChanged(boolean state) {
            synchronized (JNIWrapperStandIn.class) {
                if (session != this) {
                    return;
                }
                IRtcmSDKCallback cb = callback;
                if (state && !authed) {
                    authed = true;
                    CapInfo cap = new CapInfo();
                    cap.setCapId(Constants.QXWZ_SDK_CAP_ID_NOSR);
                    List<CapInfo> caps = Collections.singletonList(cap);
                    callbacks.execute(() -> cb.onAuth(Constants.QXWZ_SDK_STAT_AUTH_SUCC, caps));
                } else if (!state && !authed) {
                    client.onFinished();
                    callbacks.execute(() -> cb.onAuth(Constants.QXWZ_SDK_ERR_AUTH_FAIL, Collections.emptyList()));
                } else if (!state) {
                    callbacks.execute(() -> cb.onStatus(Constants.QXWZ_SDK_ERR_NETWORK_UNAVAILABLE));
                }
            }
        }

        @Override
        public void onData(byte[] data) {
            synchronized (JNIWrapperStandIn.class) {
                IRtcmSDKCallback cb = callback;
                for (byte[] frame : frames.add(data)) {
                    if (session == this && started) {
                        callbacks.execute(() -> cb.onData(Rtcm3.messageType(frame), frame));
                    }
                }
            }
        }

        @Override
        public void onLocation(String text1, double lat, double lng) {
            // an NTRIP stream gives no station position
        }
    }
}

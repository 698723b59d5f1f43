/*
 * Singleton that runs native SDK operations on one dedicated HandlerThread while giving callers a
 * blocking API. Each queued operation posts a message to the worker handler, then waits on that
 * operation's RtcmLock; the handler makes the JNIWrapper call, stores the result in the lock and
 * notifies. init creates the thread, and the other queued operations return
 * QXWZ_SDK_ERR_NOT_INITED until it exists. A successful cleanup tears the thread down, so a later
 * init builds a fresh one. getCapsInfo and getSDKVersion bypass the worker.
 */
package com.melvelia.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import app.log.Logger;
import config.AuthKeyBuilder;
import config.SdkConfig;
import format.BdsFormat;

public class RtcmSDKManager implements IRtcmSDKManager {

    /**
     * Each operation has its own monitor, so a caller waiting on one operation never blocks the
     * worker's handoff for another.
     */
    private RtcmLock initLock = new RtcmLock("init");
    private RtcmLock authLock = new RtcmLock("auth");
    private RtcmLock startLock = new RtcmLock("start");
    private RtcmLock stopLock = new RtcmLock("stop");
    private RtcmLock sendGgaLock = new RtcmLock("sendGga");
    private RtcmLock cleanupLock = new RtcmLock("cleanup");

    private static final int MSG_INIT = 0;
    private static final int MSG_AUTH = 1;
    private static final int MSG_START = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_SEND_GGA = 4;
    private static final int MSG_CLEAN_UP = 5;



    private HandlerThread workerThread;

    private Handler rtcmService;

    /**
     * Holder idiom: class initialization creates the single instance lazily on the first
     * getInstance call, and the JVM keeps that creation thread-safe.
     */
    private static class InstanceHolder {
        private static RtcmSDKManager instance = new RtcmSDKManager();
    }

    public static RtcmSDKManager getInstance() {
        return RtcmSDKManager.InstanceHolder.instance;
    }

    private RtcmSDKManager() {}

    /**
     * Sends the message and blocks for up to 30 seconds, then returns whatever ret holds. Because
     * the caller keeps the monitor while sending, the handler cannot take it and notify until this
     * thread is inside wait, so the notify cannot be missed.
     */
    private int invokeNativeMethodSync(Message message, RtcmLock lock) {
        synchronized (lock) {
            // Starts as -1 (QXWZ_SDK_ERR_FAIL) so a wait that times out does not return an old result.
            lock.ret = -1;
            rtcmService.sendMessage(message);
            try {
                // On a timeout, wait returns normally and ret is still -1; if the worker finishes
                // later, its value is overwritten by the next caller's reset.
                lock.wait(30 * 1000);
            } catch (InterruptedException e) {
                Logger.logSdkError("Error on waiting init, e:" + e);
                lock.ret = -1;
            }

            return lock.ret;
        }
    }

    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT: {
                    // msg.obj is the AuthKeyBuilder that init queued with the message.
                    AuthKeyBuilder keyBuilder = (AuthKeyBuilder) (msg.obj);
                    synchronized (initLock) {
                        initLock.ret = JNIWrapper.initSDK(keyBuilder.getBdsFormat().getValue(), keyBuilder.getAppKey(),
                                keyBuilder.getAppSecret(), keyBuilder.getDeviceId(), keyBuilder.getDeviceSecret());
                        // The result is written before notify and under the same monitor, so the
                        // woken caller reads the native return value.
                        initLock.notify();
                    }
                    break;
                }

                case MSG_AUTH: {
                    synchronized (authLock) {
                        authLock.ret = JNIWrapper.auth();
                        authLock.notify();
                    }

                    break;
                }
                case MSG_START: {
                    // obtainMessage in start boxed capId as an Integer, so this cast unboxes it;
                    // MSG_STOP does the same.
                    int capId = (Integer) msg.obj;
                    synchronized (startLock) {
                        startLock.ret = JNIWrapper.start(capId);
                        startLock.notify();
                    }
                    break;
                }

                case MSG_STOP: {
                    int capId = (Integer) msg.obj;
                    synchronized (stopLock) {
                        stopLock.ret = JNIWrapper.stop(capId);
                        stopLock.notify();
                    }
                    break;
                }

                case MSG_SEND_GGA: {
                    String gga = (String) msg.obj;
                    synchronized (sendGgaLock) {
                        sendGgaLock.ret = JNIWrapper.sendGga(gga);
                        sendGgaLock.notify();
                    }
                    break;
                }

                case MSG_CLEAN_UP: {
                    synchronized (cleanupLock) {
                        cleanupLock.ret = JNIWrapper.cleanUpSDK();
                        cleanupLock.notify();
                    }
                    break;
                }
            }
        }
    }
    
    @Override
    final public String getSDKVersion() {
        // Returns a fixed string and does not call JNIWrapper.getSDKVersion.
        return "1.0.0";
    }

    @Override
    final public int init(SdkConfig config) {
        // A null config throws instead of returning a status code, unlike every other failure path
        // in this class.
        if (config == null) {
            throw new RuntimeException("SDK config can not be null.");
        }

        // Validation, BDS format setup and thread creation run only when no worker exists, which
        // is on the first init or the first after a successful cleanup. Later calls reuse the
        // running worker.
        if (rtcmService == null) {
            config.validate();
            config.prepare();

            // Set up native config before init.
            BdsFormat bdsFormat = config.getBdsFormat();
            if (bdsFormat != null) {
                // This runs on the caller's thread before the worker exists. A negative result
                // aborts init with rtcmService still null, so the next init repeats the whole
                // setup.
                int ret = JNIWrapper.setBdsFormat(bdsFormat.getValue());
                if (ret < 0) {
                    return ret;
                }
            }

            workerThread = new HandlerThread("rtcm_service");
            workerThread.start();
            // Binding the handler to the new looper makes handleMessage, and so every queued
            // native call, run on that one thread in queue order.
            rtcmService = new WorkerHandler(workerThread.getLooper());
        }

        // Runs on every init, including repeats on a live worker, so each call passes the current
        // config's callback to native code.
        JNIWrapper.registerCallback(config.getCallback());
        AuthKeyBuilder keyBuilder = config.getAuthKeyBuilder();
        Message message = rtcmService.obtainMessage(MSG_INIT, keyBuilder);
        return invokeNativeMethodSync(message, initLock);
    }

    @Override
    public int auth() {
        if (rtcmService == null) {
            return Constants.QXWZ_SDK_ERR_NOT_INITED;
        }

        Message message = rtcmService.obtainMessage(MSG_AUTH);
        return invokeNativeMethodSync(message, authLock);
    }

    @Override
    public List<CapInfo> getCapsInfo() {
        // Called on the caller's own thread without going through the worker queue and without the
        // initialization check the other operations make.
        return JNIWrapper.getCapsInfo();
    }

    @Override
    public int start(int capId) {
        if (rtcmService == null) {
            return Constants.QXWZ_SDK_ERR_NOT_INITED;
        }

        Message message = rtcmService.obtainMessage(MSG_START, capId);
        return invokeNativeMethodSync(message, startLock);
    }

    @Override
    public int stop(int capId) {
        if (rtcmService == null) {
            return Constants.QXWZ_SDK_ERR_NOT_INITED;
        }

        Message message = rtcmService.obtainMessage(MSG_STOP, capId);
        return invokeNativeMethodSync(message, stopLock);

    }

    @Override
    public int sendGga(String gga) {
        if (rtcmService == null) {
            return Constants.QXWZ_SDK_ERR_NOT_INITED;
        }

        Message message = rtcmService.obtainMessage(MSG_SEND_GGA, gga);
        return invokeNativeMethodSync(message, sendGgaLock);
    }

    @Override
    public int cleanup() {
        if (rtcmService == null) {
            return Constants.QXWZ_SDK_ERR_NOT_INITED;
        }

        Message message = rtcmService.obtainMessage(MSG_CLEAN_UP);
        int ret = invokeNativeMethodSync(message, cleanupLock);
        // The worker is torn down only when native cleanup returns QXWZ_SDK_STAT_OK; on any other
        // code the thread stays up and cleanup can be called again.
        if (ret == Constants.QXWZ_SDK_STAT_OK) {
            // release worker after cleanup success
            rtcmService.removeCallbacksAndMessages(null);
            workerThread.quit();
            rtcmService = null;
            workerThread = null;
        }

        return ret;
    }
}

/*
 * Holds static settings for a background reporting job and submits ReportTask objects to the SDK
 * executor. configure updates the timeout, enabled flag, batch size, minimum batch and cache mode,
 * and the tasks read these values when they run. Action 1 fills report data and saves it to disk
 * under the current time and the callback's key. Action 2 fills the data, adds network and
 * location settings, and hands it to the download step.
 */
package app.cellinfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class ReportConfig {
    static boolean enabled = false;
    static int mode = 0;
    static int timeout = 1000;
    static int batchSize = 20;
    /**
     * Starts at 10; configure can only raise it, never lower it.
     */
    private static int minBatch = 10;
    private static WeakReference<ReportData> reportRef = null;

    /**
     * Runs one of two report actions on a worker thread; an action other than 1 or 2 does nothing.
     */
    static final class ReportTask extends ThreadTask {
        // 1: save with the callback's key, 2: download
        private int action;
        private ReportCallback callback2;
        private Context appContext;

        ReportTask(Context ctx, ReportCallback callback) {
            this(ctx, 1);
            callback2 = callback;
        }

        ReportTask(Context ctx, int action) {
            appContext = ctx;
            this.action = action;
        }

        @Override
        public final void doWork() {
            if (action == 1) {
                try {
                    // Locks on the class, the same lock that configure and postReportWithCallback
                    // take, so a save never overlaps a configure call.
                    synchronized (ReportConfig.class) {
                        String time = Long.toString(System.currentTimeMillis());
                        ReportData data = CacheEntryReader.create(reportRef);

                        CacheEntryReader.populate(appContext, data, SdkInfo.appId, timeout, 2097152, "6");

                        // A default device object is supplied when populate leaves it unset.
                        if (data.device == null) {
                            data.device = new FloatPoint(new ByteStream(new Header(new ByteStream())));
                        }

                        DiskCacheWriter.save(time, callback2.getKey(), data);
                        return;
                    }
                } catch (Throwable th) {
                    Logger2.report(th, "ofm", "aple");
                    return;
                }
            }

            if (action == 2) {
                try {
                    ReportData data = CacheEntryReader.create(reportRef);
                    CacheEntryReader.populate(appContext, data, SdkInfo.appId, timeout, 2097152, "6");
                    data.errorCode = 14400000;

                    // Network info is built from device identifiers and build fields only when
                    // populate left it unset.
                    if (data.network == null) {
                        FloatPoint device = new FloatPoint(new ByteStream(new Header()));
                        String deviceName = new String(ResourceKeys.getTableEntry(10));
                        String serial = DeviceKeySource.getSerial(appContext);
                        String imei = IdStorage.getImei(appContext);
                        String imsi = IdStorage.getImsi(appContext);
                        String deviceId = IdStorage.getDeviceId(appContext);
                        String androidId = IdStorage.getAndroidId();
                        String manufacturer = Build.MANUFACTURER;
                        String device2 = Build.DEVICE;
                        String mac = IdStorage.getMacAddress(appContext);
                        String oaid = DeviceKeySource.getOaid(appContext);
                        String model = Build.MODEL;
                        String bssid = DeviceKeySource.getBssid(appContext);
                        String carrier = DeviceKeySource.getCarrier(appContext);
                        data.network = new NetworkInfo(new NetworkParams(appContext, new ParamBuilder(), device, deviceName, serial, imei, imsi, deviceId, androidId, manufacturer, device2, mac, oaid, model, bssid, carrier));
                    }

                    if (TextUtils.isEmpty(data.version)) {
                        data.version = "fKey";
                    }

                    // The batch and mode settings are multiplied by 1024 for the cache config; for
                    // example, batchSize 20 gives 20480.
                    data.location = new LocationInfo(appContext, data.errorCode, data.version,
                            new CacheConfig(appContext, enabled, minBatch * 1024, batchSize * 1024, "offLocKey", mode * 1024));
                    DiskCacheWriter.download(data);
                    return;
                } catch (Throwable th) {
                    Logger2.report(th, "ofm", "uold");
                    return;
                }
            }
        }
    }

    public static void postReport(Context ctx) {
        SdkConfig.getInstance().submit(new ReportTask(ctx, 2));
    }

    public static synchronized void configure(int timeoutMs, boolean enable, int batchConfig, int cacheMode) {
        timeout = timeoutMs;
        enabled = enable;

        // Values outside 10 to 100 fall back to 20. minBatch becomes one fifth of the batch size
        // only when that exceeds its current value: 60 gives 12, and a later 20 gives 4, so it
        // stays 12.
        if (batchConfig < 10 || batchConfig > 100) {
            batchConfig = 20;
        }

        batchSize = batchConfig;

        if (batchConfig / 5 > minBatch) {
            minBatch = batchConfig / 5;
        }

        mode = cacheMode;
    }

    public static synchronized void postReportWithCallback(ReportCallback callback, Context ctx) {
        SdkConfig.getInstance().submit(new ReportTask(ctx, callback));
    }
}

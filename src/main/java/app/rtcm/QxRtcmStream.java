/*
 * Streams RTCM correction data from an SDK singleton into the shared RtcmStream dispatch. The
 * constructor configures the SDK with this object as its callback and asks for authorization. A
 * successful onAuth starts the service, and a successful onStart marks the stream started and
 * reports it connected. After that, onPosition keeps one fix and sends it as a GGA sentence, and
 * onData resends it while dispatching each chunk. An auth or start failure, or the removal of the
 * last sink, ends in onFinished.
 */
package app.rtcm;

import android.util.Log;

import com.melvelia.sdk.core.CapInfo;
import com.melvelia.sdk.core.IRtcmSDKCallback;
import com.melvelia.sdk.core.RtcmSDKManager;

import java.util.List;

import app.geo.CoordTransform;
import app.geo.MappedLogWriter;

import config.SdkConfig;
import sdkconfig.AuthKey;
import sdktypes.KeyType;

public final class QxRtcmStream extends RtcmStream implements IRtcmSDKCallback {
    /**
     * Set only by the first onPosition after start and never replaced, so every later GGA resend
     * repeats that first fix.
     */
    private CoordTransform.LatLngAlt lastPosition;

    private int ggaCounter;

    private boolean started;

    static {
        new Companion();
    }

    public QxRtcmStream(int keyType, String key, String secret, String devId,
                        String devType, StreamListener l) {
        super(l);
        // keyType 1 selects the AK key type; any other value selects DSK.
        AuthKey authKey = AuthKey.builder()
                .setKeyType(keyType == 1 ? KeyType.QXWZ_SDK_KEY_TYPE_AK : KeyType.QXWZ_SDK_KEY_TYPE_DSK)
                .setKey(key).setSecret(secret).setDevId(devId).setDevType(devType)
                .build();
        SdkConfig config = SdkConfig.builder()
                .setAuthKey(authKey)
                .setCallback(this).build();

        // init must come before auth; the auth result arrives later through onAuth on this object,
        // not as a return value.
        RtcmSDKManager.getInstance().init(config);
        RtcmSDKManager.getInstance().auth();
    }


    @Override
    public void onFinished() {
        // Also reached from RtcmStream.removeSink once the last sink is gone, so the SDK is
        // cleaned up even while the stream is connected.
        RtcmSDKManager.getInstance().cleanup();
        getListener().onConnectionChanged(false);
    }

    @Override
    public void onPosition(double lat, double lng, double alt) {
        if (lastPosition == null && started) {
            lastPosition = new CoordTransform.LatLngAlt(lat, lng, alt);
            RtcmSDKManager.getInstance().sendGga(NmeaBuilder.INSTANCE.buildGgaSentence(lat, lng, alt, 1));
        }
    }

    @Override
    public void onAuth(int code, List<CapInfo> capInfo) {
        Log.d("devtag", "qx auth: " + code);
        MappedLogWriter.writeLog("qx auth: " + code);
        // Code 201 is treated as success and starts the service with 1; any other code tears the
        // stream down through onFinished.
        if (code == 201) {
            Log.d("devtag", "qx auth successfully");
            for (CapInfo ci : capInfo) {
                Log.d("devtag", "qx cap: " + ci);
            }
            RtcmSDKManager.getInstance().start(1);
        } else {
            onFinished();
        }
    }

    @Override
    public void onData(int len, byte[] data) {
        Log.d("devtag", "rtcm: " + len + ", " + (data == null ? null : data.length));
        // Every third data callback resends the GGA, e.g. callbacks 3, 6, 9; none is sent before
        // onPosition has kept a position after start.
        ggaCounter++;
        if (ggaCounter >= 3 && lastPosition != null) {
            RtcmSDKManager.getInstance().sendGga(NmeaBuilder.INSTANCE.buildGgaSentence(
                    lastPosition.lat, lastPosition.lng, lastPosition.alt, 1));
            ggaCounter = 0;
        }
        if (data != null)
            dispatch(data);
    }

    @Override
    public void onStart(int i2, int i3) {
        Log.d("devtag", "qx start: " + i2 + ", " + i3);
        // i2 is the capability id and i3 its status; status 101 is a successful start. started
        // gates onPosition, so positions before this are dropped.
        if (i3 == 101) {
            Log.d("devtag", "qx start successfully");
            started = true;
            getListener().onConnectionChanged(true);
        } else {
            started = false;
            onFinished();
        }
    }

    @Override
    public void onStatus(int status) {
        Log.d("devtag", "qx status: " + status);
        MappedLogWriter.writeLog("qx status: " + status);
    }

    public static final class Companion {
        private Companion() {}

    }
}

/*
 * Shows video from a ConnectionManager singleton on this TextureView and relays its connection and
 * radio callbacks. When the surface becomes available, connect applies decode settings, takes the
 * manager and registers this view as its listener. For model "MK15" it also sets two RTSP URLs and
 * registers for RC protocol callbacks. It then checks the connection and hands the wrapped surface
 * over as the first or second stream, per videoNum. Connection events are reposted to the main
 * looper through MessageHandler. 5.8G link parameters publish their signal value to AppModel.
 */
package app.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.selrevio.imagetransmission.config.SettingsConfig;
import com.selrevio.imagetransmission.connection.ConnectionListener;
import com.selrevio.imagetransmission.connection.ConnectionManager;
import com.selrevio.imagetransmission.contract.protocol.IRCProtocolListener;
import com.selrevio.imagetransmission.contract.protocol.Param24G;
import com.selrevio.imagetransmission.contract.protocol.Param58G;
import com.selrevio.imagetransmission.decoder.DecodeConfig;

import java.lang.ref.WeakReference;

import app.link.AppConfig;
import app.viewmodel.AppModel;
import remote.protocol.DeviceInfo;

public final class SiYiVideoView extends TextureView implements
        TextureView.SurfaceTextureListener,
        ConnectionListener,
        IRCProtocolListener {
    private ConnectionManager connectionManager;
    private final MessageHandler handler = new MessageHandler(this);
    private Surface surface;
    /**
     * 1 routes the surface to the first stream, 2 to the second, and any other value to neither;
     * set it before the surface is created.
     */
    private int videoNum = 1;

    public SiYiVideoView(Context context) {
        super(context);
        initListener();
    }

    private void initListener() { setSurfaceTextureListener(this); }

    private void connect() {
        applySettings(getContext());
        connectionManager = ConnectionManager.getInstance(getContext());
        connectionManager.setConnectionListener(this);
        if ("MK15".equals(AppConfig.INSTANCE.getModel())) {
            String network = SettingsConfig.getCameraNetwork(getContext());
            // The configured camera network string forms the start of each host, with ".25" and
            // ".26" appended for the two streams.
            connectionManager.setWirelessUrl("rtsp://" + network + ".25:8554/main.264", "rtsp://" + network + ".26:8554/main.264");
            connectionManager.setRCProtocolListener(this);
        }
        // connect runs on every surface creation, so the manager is configured again each time the
        // view is shown.
        connectionManager.checkConnectWithIntent(null);
    }

    private void applySettings(Context context) {
        SettingsConfig.setDecodeType(context,0);
        SettingsConfig.setLogEnable(true);
    }

    @Override
    public void onConnected(int deviceType) {
        // Dropping any pending connected message first means only the latest such event is
        // delivered.
        handler.removeMessages(MessageHandler.MSG_ON_CONNECTED);
        handler.obtainMessage(MessageHandler.MSG_ON_CONNECTED, deviceType).sendToTarget();
    }

    private void onConnectedStatus(int deviceType) {
    }

    @Override
    public void onDisconnected(int elapsed) {
        handler.removeMessages(MessageHandler.MSG_ON_DISCONNECTED);
        handler.obtainMessage(MessageHandler.MSG_ON_DISCONNECTED, elapsed).sendToTarget();
    }

    @Override
    public void onDeviceInfo(DeviceInfo deviceInfo) { }

    @Override
    public void onDecodeConfig(DecodeConfig decodeConfig) { }

    @Override
    public void onParam24G(Param24G param24G) { }

    @Override
    public void onParam58G(Param58G param58G) {
        if(param58G != null){
            // postValue can be called from any thread; the value reaches observers on the main
            // thread.
            AppModel.INSTANCE.getSignalState().postValue(param58G.getSignal());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d("devlog", "surface created");
        this.surface = new Surface(surface);
        connect();
        if (videoNum == 1) {
            connectionManager.notifySurfaceCreate(this.surface);
        } else if (videoNum == 2) {
            connectionManager.notifySecondSurfaceCreate(this.surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d("devlog", "surface destroyed");
        if (videoNum == 1) {
            connectionManager.notifySurfaceDestroy(this.surface);
        } else if (videoNum == 2) {
            connectionManager.notifySecondSurfaceDestroy(this.surface);
        }
        // Releasing the manager here pairs with the fresh connect on the next surface creation.
        // Returning true lets TextureView release the SurfaceTexture.
        connectionManager.release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("devlog", "surface changed, " + width + "x" + height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.d("devlog", "surface updated");
    }

    public final void setSiYiVideoNum(int num) {
        this.videoNum = num;
    }

    public static final class Companion {
        private Companion() { }

    }
    /**
     * Holds the view weakly so queued messages do not keep it alive; messages arriving after it is
     * collected are ignored.
     */
    private static final class MessageHandler extends Handler {
        public static final int MSG_ON_CONNECTED = 100;
        public static final int MSG_ON_DISCONNECTED = 101;
        private final WeakReference<SiYiVideoView> viewRef;
        public MessageHandler(SiYiVideoView _r) {
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<>(_r);
        }

        @Override
        public void handleMessage(Message msg) {
            SiYiVideoView r = viewRef.get();
            if (r == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_CONNECTED:
                    r.onConnectedStatus(msg.arg1);
                    break;
            }
        }
    }
}

/*
 * Combines up to two RTSP video clients, a remote-control connection and a camera connection
 * behind one connection manager; each is built only when its URL in the parameters is non-empty.
 * Surfaces, decode type and listeners are passed to whichever clients exist and are also stored,
 * so clients created later receive them too: the second video client created 100 ms late, or a
 * client rebuilt by updateUrl. The two video clients report to the outer listener as one link.
 * execute marks the session started, authenticates the video clients and cancels the five-second
 * auth-failed toast; release tears everything down.
 */
package app.stream;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.selrevio.imagetransmission.connection.ConnAttribute;
import com.selrevio.imagetransmission.connection.ConnectManager;
import com.selrevio.imagetransmission.connection.ConnectionListener;
import com.selrevio.imagetransmission.contract.protocol.IRCProtocolListener;
import com.selrevio.imagetransmission.contract.protocol.osd.IOSDInfoListener;
import com.selrevio.imagetransmission.decoder.DecodeFormat;
import com.selrevio.imagetransmission.decoder.IDecodeConfigListener;
import com.selrevio.imagetransmission.log.Logcat;

import camera.CameraEventListener;

import com.ixdenix.ags.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import remote.protocol.ProtocolTask;

public class DoubleConnectionClient implements ConnectManager, ProtocolTask {

    private static final String TAG = "DoubleConnectionClient";
    /**
     * Main video client; null when no main URL was given, after an empty URL update, or after
     * release.
     */
    private ConnectionControl rtspClient;
    private ConnectionControl secondRtspClient;
    private RcConnection rcClient;
    private CameraConnection cameraConnection;
    private WeakReference<Context> contextRef;
    private ConnectionListener outConnectionListener;
    private Surface surface;
    private Surface secondSurface;
    private ConnectionHandler handler;
    /**
     * Per-client connected flags. The outer listener hears a connect only when the first of the
     * two clients connects, and a disconnect only when the last one drops.
     */
    private boolean clientConnected = false;
    private boolean secondClientConnected = false;
    /**
     * Set by execute and cleared by release. Clients created while it is true are authenticated at
     * once, and the auth-failed message shows its toast only while it is false.
     */
    private boolean started = false;
    private IOSDInfoListener osdInfoListener;
    private IRCProtocolListener protocolListener;
    private CameraEventListener recordListener;

    public DoubleConnectionClient(Context context, WirelessParam param, ConnectionListener outListener){
        String url = param.getRtspUrl();
        final String url_second = param.getSecondRtspUrl();
        String rcurl = param.getRcUrl();
        String cameraUrl = param.getCameraUrl();
        contextRef = new WeakReference<>(context);
        outConnectionListener = outListener;
        // The handler takes the looper of the thread that constructs this client, so delayed work
        // and the auth-failed message run on that thread.
        handler = new ConnectionHandler(new WeakReference<>(this));
        if(!TextUtils.isEmpty(url)){
            rtspClient = new RtspClient(contextRef.get(), url, mainConnectionListener);
            rtspClient.setDecodeConfigListener(mainDecodeListener);
            // Any pending auth-failed message is removed first so that only one is queued; if
            // execute has not run within 5000 ms, the handler shows a toast.
            handler.removeMessages(MSG_AUTH_FAILED);
            handler.sendEmptyMessageDelayed(MSG_AUTH_FAILED, 5 * 1000);
        }
        if(!TextUtils.isEmpty(url_second)){
            if(!TextUtils.isEmpty(url)){
                // When a main URL is present, the second client is created 100 ms later on the
                // handler. The post uses this client as its token, which lets release cancel it.
                // At run time it uses whatever second surface and started state exist at that
                // moment.
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        secondRtspClient = new RtspClient(contextRef.get(), url_second, secondConnectionListener);
                        secondRtspClient.setDecodeConfigListener(secondDecodeListener);
                        if(secondSurface != null){
                            secondRtspClient.onSurfaceCreate(secondSurface);
                        }
                        if(started){
                            secondRtspClient.onAuthenticated();
                        }
                    }
                }, this, SystemClock.uptimeMillis() + 100);
            }else{
                // The second client created here gets its decode config listener right away.
                secondRtspClient = new RtspClient(contextRef.get(), url_second, secondConnectionListener);
                secondRtspClient.setDecodeConfigListener(secondDecodeListener);
            }
            handler.removeMessages(MSG_AUTH_FAILED);
            handler.sendEmptyMessageDelayed(MSG_AUTH_FAILED, 5 * 1000);
        }
        if(!TextUtils.isEmpty(rcurl)){
            initRcConnection(contextRef.get(),rcurl);
        }
        if(!TextUtils.isEmpty(cameraUrl)){
            initCameraConnection(contextRef.get(),cameraUrl);
        }
        Logcat.d(TAG, "rtspUrl: " + url + ", secondRtspUrl: " + url_second
                + ", mRtspClient: " + rtspClient + ", mSecondRtspClient: " + secondRtspClient
                                 + ", rcurl: " + rcurl + ", cameraUrl: " + cameraUrl);
    }

    /**
     * Mirrors updateVideoUrl for the second client, using the stored second surface; the same
     * three cases apply.
     */
    private void updateSecondVideoUrl(String url){
        Logcat.d(TAG, "url: " + url + ", secondClient: " + secondRtspClient);
        if(TextUtils.isEmpty(url) && secondRtspClient != null){
            secondRtspClient.reset();
            secondRtspClient = null;
        }else if(!TextUtils.isEmpty(url) && secondRtspClient != null){
            Surface lastSurface = secondRtspClient.getSurface();
            Logcat.d(TAG, "updateVideoUrlTwo, surface: " + lastSurface);
            secondRtspClient.reset();
            secondRtspClient = null;
            secondRtspClient = new RtspClient(contextRef.get(), url, secondConnectionListener);
            Logcat.d(TAG, "updateVideoUrlTwo, surface: " + lastSurface);
            secondRtspClient.onSurfaceCreate(lastSurface);
            if(started){
                secondRtspClient.onAuthenticated();
            }
        }else if(!TextUtils.isEmpty(url) && secondRtspClient == null){
            secondRtspClient = new RtspClient(contextRef.get(), url, secondConnectionListener);
            if(secondSurface != null){
                secondRtspClient.onSurfaceCreate(secondSurface);
            }
            if(started){
                secondRtspClient.onAuthenticated();
            }
        }
    }

    /**
     * Applies any OSD and protocol listeners stored before the connection existed, so it does not
     * matter whether the setters run before or after this.
     */
    private void initRcConnection(Context mContext,String rcurl) {
        if(TextUtils.isEmpty(rcurl)){
            return;
        }
        // Expects host:port. For "host:5000" the split gives [host, 5000], so the port is 5000.
        // Parts after the second are ignored, fewer than two parts only logs an error, and a
        // non-numeric port makes parseInt throw NumberFormatException.
        String[] split = rcurl.split(":");
        if(split.length >= 2){
            rcClient = new RcConnection(mContext, split[0], Integer.parseInt(split[1]));
            rcClient.setConnectManager(this);
            if(osdInfoListener != null){
                rcClient.setOsdInfoListener(osdInfoListener);
            }
            if(protocolListener != null){
                rcClient.setProtocolListener(protocolListener);
            }
        }else{
            Logcat.e(TAG, "invalid rc url: " + rcurl);
        }
    }

    /**
     * Uses the same host:port parsing as initRcConnection, then hands over any record listener
     * stored earlier.
     */
    private void initCameraConnection(Context mContext,String cameraUrl) {
        Logcat.d(TAG, "initCameraConnection, rcUrl: " + cameraUrl);
        if(TextUtils.isEmpty(cameraUrl)){
            return;
        }
        String[] split = cameraUrl.split(":");
        if(split.length >= 2) {
            cameraConnection = new CameraConnection(mContext, split[0], Integer.parseInt(split[1]));
            if(recordListener != null){
                cameraConnection.setRecordListener(recordListener);
            }
        }else{
            Logcat.e(TAG, "invalid camera url: " + cameraUrl);
        }
    }

    private static final int MSG_AUTH_FAILED = 100;

    private void showAuthFailed() {
        Toast.makeText(contextRef.get(), R.string.AUTH_FAILED_TEXT, Toast.LENGTH_SHORT).show();
        Log.e(TAG, "Authentic failed, please send email to this address:sdk-support@mail.example");
    }

    private ConnectionListener mainConnectionListener = new ConnectionListener() {
        @Override
        public void onConnected(int type) {
            Logcat.d(TAG, "onConnected, type: " + type + ", mOutConnectionListener: " + outConnectionListener + ", mSecondClientConnected: " + secondClientConnected);
            clientConnected = true;
            // Example: main connects first and the outer listener is told; the second connects
            // while main is up and nothing is sent; main drops while the second is up and nothing
            // is sent; the second then drops and the outer listener gets onDisconnected.
            if(outConnectionListener != null && !secondClientConnected){
                outConnectionListener.onConnected(type);
            }
        }

        @Override
        public void onDisconnected(int type) {
            Logcat.d(TAG, "onDisconnected, type: " + type + ", mOutConnectionListener: " + outConnectionListener+ ", mSecondClientConnected: " + secondClientConnected);
            clientConnected = false;
            if(outConnectionListener != null && !secondClientConnected){
                outConnectionListener.onDisconnected(type);
            }
        }
    };

    private ConnectionListener secondConnectionListener = new ConnectionListener() {
        @Override
        public void onConnected(int type) {
            Logcat.d(TAG, "onConnected, type: " + type + ", mOutConnectionListener: " + outConnectionListener+ ", mClientConnected: " + clientConnected);
            // Checks the main flag before setting its own, so the outer listener is told only if
            // the main client was not already connected.
            if(outConnectionListener != null && !clientConnected){
                outConnectionListener.onConnected(type);
            }
            secondClientConnected = true;
        }

        @Override
        public void onDisconnected(int type) {
            Logcat.d(TAG, "onDisconnected, type: " + type + ", mOutConnectionListener: " + outConnectionListener+ ", mClientConnected: " + clientConnected);
            secondClientConnected = false;
            if(outConnectionListener != null && !clientConnected){
                outConnectionListener.onDisconnected(type);
            }
        }
    };

    /**
     * Handles three cases. An empty URL resets and drops an existing client. A new URL replaces an
     * existing client, carries over the surface it held, and authenticates if started. A new URL
     * with no client creates one on the stored surface. An empty URL with no client does nothing.
     * The decode listener is attached afterwards by updateUrl.
     */
    private void updateVideoUrl(String url){
        Logcat.d(TAG, "url: " + url + ", mRtspClient: " + rtspClient);
        if(TextUtils.isEmpty(url) && rtspClient != null){
            rtspClient.reset();
            rtspClient = null;
        }else if(!TextUtils.isEmpty(url) && rtspClient != null){
            // The surface is read before reset so it can be handed to the replacement client.
            Surface lastSurface = rtspClient.getSurface();
            Logcat.d(TAG, "updateVideoUrlOne, surface: " + lastSurface);
            rtspClient.reset();
            rtspClient = null;
            rtspClient = new RtspClient(contextRef.get(), url, mainConnectionListener);
            Logcat.d(TAG, "updateVideoUrlOne, surface: " + lastSurface);
            rtspClient.onSurfaceCreate(lastSurface);
            if(started){
                rtspClient.onAuthenticated();
            }
        }else if(!TextUtils.isEmpty(url) && rtspClient == null){
            rtspClient = new RtspClient(contextRef.get(), url, mainConnectionListener);
            if(surface != null){
                rtspClient.onSurfaceCreate(surface);
            }
            if(started){
                rtspClient.onAuthenticated();
            }
        }
    }

    @Override
    public void connect(Object o) {

    }

    @Override
    public void disconnect(Object o) {

    }

    /**
     * Reports only the main client's surface.
     */
    @Override
    public Surface getSurface() {
        if(rtspClient != null){
            return rtspClient.getSurface();
        }
        return null;
    }

    @Override
    public void onSurfaceDestroy(Surface surface) {
        if(rtspClient != null){
            rtspClient.onSurfaceDestroy(surface);
        }
        this.surface = null;
    }

    /**
     * Acts on the second video surface: it passes the surface to the second client's
     * onSurfaceDestroy and forgets the stored second surface.
     */
    @Override
    public void onSurfaceUpdated(Surface surface) {
        if(secondRtspClient != null){
            secondRtspClient.onSurfaceDestroy(surface);
        }
        secondSurface = null;
    }

    @Override
    public void onSurfaceCreate(Surface surface) {
        Logcat.d(TAG, "onSurfaceCreate, mRtspClient: " + rtspClient);
        if(rtspClient != null){
            rtspClient.onSurfaceCreate(surface);
        }
        this.surface = surface;
    }

    /**
     * Acts on the second video surface: the second client receives it as a created surface, and it
     * is stored for a second client built later.
     */
    @Override
    public void onSurfaceChanged(Surface surface) {
        if(secondRtspClient != null){
            secondRtspClient.onSurfaceCreate(surface);
        }
        this.secondSurface = surface;
    }

    @Override
    public boolean isSurfaceAvailable() {
        // Returns true when either side is absent or has a surface. For example, a main client
        // without a surface and no second client still gives true, because the missing second
        // client counts as available.
        boolean mc = rtspClient == null || rtspClient.isSurfaceAvailable();
        boolean sc = secondRtspClient == null || secondRtspClient.isSurfaceAvailable();
        return mc | sc;
    }

    @Override
    public void setDecodeType(int decodeType) {
        if(rtspClient != null){
            rtspClient.setDecodeType(decodeType);
        }
        if(secondRtspClient != null){
            secondRtspClient.setDecodeType(decodeType);
        }
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void release() {
        if(rtspClient != null){
            rtspClient.reset();
            rtspClient = null;
        }
        if(secondRtspClient != null){
            secondRtspClient.reset();
            secondRtspClient = null;
        }
        if(rcClient != null){
            rcClient.stop();
            rcClient = null;
        }
        if(cameraConnection != null){
            cameraConnection.stop();
            cameraConnection = null;
        }
        started = false;
        // Only the delayed second client is cancelled; a pending auth-failed message stays.
        handler.removeCallbacksAndMessages(this);
        mainDecodeListener = null;
        secondDecodeListener = null;
        decodeListener = null;
    }


    @Override
    public void execute() {
        started = true;
        if(rtspClient != null){
            rtspClient.onAuthenticated();
        }
        if(secondRtspClient != null){
            secondRtspClient.onAuthenticated();
        }
        handler.removeMessages(MSG_AUTH_FAILED);
    }

    @Override
    public void setOsdInfoListener(IOSDInfoListener osdInfoListener) {
        if(rcClient != null){
            rcClient.setOsdInfoListener(osdInfoListener);
        }
        this.osdInfoListener = osdInfoListener;
    }

    private IDecodeConfigListener decodeListener;

    @Override
    public void setDecodeConfigListener(IDecodeConfigListener decodeListener) {
        this.decodeListener = decodeListener;
    }

    /**
     * Empty URLs are ignored, and a URL equal to the current connection's address keeps that
     * connection. Otherwise the old connection is stopped and a new one is parsed from the URL.
     */
    public void updateRcUrl(String rcUrl){
        if(TextUtils.isEmpty(rcUrl)){
            return;
        }
        if(rcClient != null){
            if(rcUrl.equals(rcClient.getAddress())){
                return;
            }
            rcClient.stop();
        }
        initRcConnection(contextRef.get(),rcUrl);
    }

    @Override
    public List<ConnAttribute> getConnectionList() {
        List<ConnAttribute> attributes = new ArrayList<>();
        if(rtspClient != null){
            attributes.add(rtspClient.getConnectionInfo());
        }
        if(secondRtspClient != null){
            attributes.add(secondRtspClient.getConnectionInfo());
        }
        return attributes;
    }

    @Override
    public void setProtocolListener(IRCProtocolListener protocolListener) {
        this.protocolListener = protocolListener;
        if(rcClient != null){
            rcClient.setProtocolListener(protocolListener);
        }
    }

    /**
     * Type 1 updates the main video URL and type 2 the second; other types change nothing. In
     * every case both decode listeners are reattached afterwards, because rebuilt clients are
     * created without one.
     */
    public void updateUrl(int type,String url){
        switch (type){
            case 1:
                //视频1推流
                updateVideoUrl(url);
                break;
            case 2:
                //视频2推流
                updateSecondVideoUrl(url);
                break;
        }
        if(rtspClient != null){
            rtspClient.setDecodeConfigListener(mainDecodeListener);
        }
        if(secondRtspClient != null){
            secondRtspClient.setDecodeConfigListener(secondDecodeListener);
        }
    }

    private IDecodeConfigListener mainDecodeListener = new IDecodeConfigListener() {
        @Override
        public void onDecodeFormat(DecodeFormat... data) {
            if(data == null || data.length == 0){
                return;
            }
            DecodeFormat decodeFormat = data[0];
            decodeFormat.setName(rtspClient.getFileName());
            decodeConfigs[0] = decodeFormat;
            if(decodeListener != null){
                decodeListener.onDecodeFormat(decodeConfigs);
            }
        }
    };

    private IDecodeConfigListener secondDecodeListener = new IDecodeConfigListener() {
        @Override
        public void onDecodeFormat(DecodeFormat... data) {
            if(data == null || data.length == 0){
                return;
            }
            DecodeFormat decodeFormat = data[0];
            decodeFormat.setName(secondRtspClient.getFileName());
            decodeConfigs[1] = decodeFormat;
            if(decodeListener != null){
                decodeListener.onDecodeFormat(decodeConfigs);
            }
        }
    };
    /**
     * Slot 0 holds the main video's format and slot 1 the second's. Both decode listeners share
     * this array and forward it whole.
     */
    private DecodeFormat[] decodeConfigs = new DecodeFormat[2];

    private static class ConnectionHandler extends Handler {

        private final DoubleConnectionClient connectionClient;

        /**
         * Keeps the client resolved from the weak reference once, at construction.
         */
        ConnectionHandler(WeakReference<DoubleConnectionClient> ref){
            connectionClient = ref.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_AUTH_FAILED:
                    // The toast appears only if execute has not set started by the time the
                    // message is handled.
                    if(connectionClient != null && !connectionClient.started){
                        connectionClient.showAuthFailed();
                    }
                    break;
            }
        }
    }


}

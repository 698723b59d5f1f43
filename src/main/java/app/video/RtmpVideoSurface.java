/*
 * Keeps a GL video surface feeding H.264 data to a local VideoRecorder and an RTMP pusher, and
 * watches whether decoded frames keep arriving. When the surface texture appears it starts the
 * push, creates and starts a recorder with this view as callback, and starts a once-a-second
 * watchdog. Only then does it call the subclass's onSurfaceReady. Destruction stops and drops all
 * three and calls onSurfaceGone. Subclasses feed encoded bytes through sendH264. pushFrame raises
 * hasVideo, and the watchdog lowers it on each tick to detect stalls.
 */
package app.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixdenix.jni.RTMPusher;
import com.galbedex.fpvlibrary.widget.GLHttpVideoSurface;

import app.media.VideoRecorder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class RtmpVideoSurface extends GLHttpVideoSurface implements VideoRecorder.Callback {
    private Watchdog watchdog;
    private RTMPusher pusher;
    /**
     * True only if a frame passed through pushFrame since the last watchdog tick.
     */
    private boolean hasVideo;
    private VideoRecorder videoRecorder;
    private Function1<? super String, Unit> photoCallback;
    /**
     * Lets the parent run display resets and size changes on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PusherStatusListener pusherListener;

    public RtmpVideoSurface(Context ctx){
        super(ctx);
        init2();
    }

    private void onVideoState(boolean hasVideo) {
    }

    @Override
    public void onPhotoCaptured(String imagePath) {
        Log.d("devlog","image captured:"+imagePath);
        photoCallback.invoke(imagePath);
    }

    @Override
    public void onReset() {
        super.resetDisplay(mainHandler);
    }

    @Override
    public void onRecordStopped(String videoPath) {
        Log.d("devlog","record stopped");
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.setVideoSize(width, height, mainHandler);
    }

    /**
     * A pusher is created only when getRTMPUrl returns a non-null URL; otherwise sendH264 forwards
     * to the recorder alone.
     */
    public final void startPush() {
        String url = getRTMPUrl();
        if (url == null) return;
        pusherListener = new PusherStatusListener();
        pusher = new RTMPusher(pusherListener);
        int vingeRate = 15;
        pusher.start(url, vingeRate);
    }

    /**
     * Works even when no pusher exists. Dropping both references makes later sendH264 calls skip
     * pushing.
     */
    public final void stopPush() {
        if (pusher != null) {
            pusher.close();
        }
        pusher = null;
        pusherListener = null;
    }

    public final void init2() {
        init();
    }

    public final String getRTMPUrl() { return null; }

    public abstract void onSurfaceReady();

    public abstract void onSurfaceGone();

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        startPush();

        videoRecorder = new VideoRecorder();
        videoRecorder.setCallback(this);
        videoRecorder.start();

        // The constructor schedules the first check one second later.
        watchdog = new Watchdog();
        onSurfaceReady();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopPush();
        onSurfaceGone();
        // References are cleared after stopping so later sendH264 calls no longer reach the
        // recorder.
        if (videoRecorder != null) {
            videoRecorder.stop();
        }
        videoRecorder = null;
        if (watchdog != null) {
            watchdog.cancel();
        }
        watchdog = null;
        onVideoState(false);
        return super.onSurfaceTextureDestroyed(surface);
    }

    /**
     * Runs on the main looper, checking every second. Example: if frames stop at time t, the next
     * tick records noVideoSince = t. Once a tick sees more than 10 s elapsed, onVideoState(false)
     * fires and noVideoSince goes back to 0, so the report happens once. A returning frame
     * triggers onVideoState(true).
     */
    private final class Watchdog extends Handler {
        private final int checkMessage = 21527;
        private boolean videoActive;
        private long noVideoSince;
        Watchdog() {
            super(Looper.getMainLooper());
            sendEmptyMessageDelayed(checkMessage, 1000);
        }

        void cancel() {
            removeMessages(checkMessage);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == checkMessage) {
                long ts = System.currentTimeMillis();
                if (videoActive) {
                    if (!getHasVideo()) {
                        videoActive = false;
                        noVideoSince = ts;
                    }
                } else {
                    if (getHasVideo()) {
                        videoActive = true;
                        onVideoState(true);
                    } else {
                        if (noVideoSince > 0 &&
                                ts - noVideoSince > 10000) {
                            // 10秒，确认无视频
                            onVideoState(false);
                            noVideoSince = 0;
                        }
                    }
                }
                // Reset after each check so the next tick sees only frames that arrived during the
                // last second.
                setHasVideo(false);
                sendEmptyMessageDelayed(checkMessage, 1000);
            }
        }
    }

    private final class PusherStatusListener implements RTMPusher.StatusListener {
        @Override
        public void onStatus(int status) {
        }
    }


    // 调用takePhoto则会回调
    public final void takePhoto(String path,String filename,Function1<? super String, Unit> onPhotoPath) {
        // A "/" is appended to the directory before capture. The callback is stored even without a
        // recorder, and onPhotoCaptured invokes it with the saved image path.
        if (videoRecorder != null) {
            String pp = path + "/";
            videoRecorder.capture(pp, filename);
        }
        photoCallback = onPhotoPath;
    }

    /**
     * 发送h264编码数据
     */
    protected final void sendH264(byte[] h264, int off, int len) {
        // The same byte range goes unchanged to both the recorder and the pusher, whichever of
        // them currently exist.
        if (videoRecorder != null) {
            videoRecorder.write(h264, off, len);
        }
        if (pusher != null) {
            pusher.sendH264Data(h264, off, len);
        }
    }

    @Override
    public void pushFrame(byte[] frame, int offset, int length) {
        super.pushFrame(frame, offset, length);
        hasVideo = true;
    }

    public final boolean getHasVideo() {
        return hasVideo;
    }

    public final void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

}

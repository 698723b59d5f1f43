/*
 * The video view of the Galbedex camera, which VideoFrame shows on a phone whose radio controller
 * is the Galbedex one: the Galbedex FPV library's HTTP video surface (RtmpVideoSurface over
 * GLHttpVideoSurface). While the surface lives it reads the camera's H.264 stream over HTTP from
 * NETWORK.25:8080/live.h264 (NETWORK: the camera network setting, SettingsConfig) into display,
 * recording and photos; its camera and light commands are requests to the same camera
 * (/camera?index=N, /light). No file gives the camera's addresses beyond the camera network: the
 * port and paths are this view's and the camera stand-in's.
 */
package app.video;

import android.content.Context;
import android.util.Log;

import com.selrevio.imagetransmission.config.SettingsConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class GalbedexVideoView extends RtmpVideoSurface {

    private volatile HttpURLConnection stream;

    public GalbedexVideoView(Context ctx) {
        super(ctx);
    }

    private String camera() {
        return "http://" + SettingsConfig.getCameraNetwork(getContext()) + ".25:8080";
    }

    @Override
    public void onSurfaceReady() {
        final String url = camera() + "/live.h264";
        // The read blocks, so it runs on its own thread. A new thread starts each time the surface
        // becomes ready.
        Thread reader = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // The connection is published before the read so that onSurfaceGone can disconnect
                // it, which ends the blocked read.
                stream = connection;
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // The loop stops at the end of the stream (-1), and also on a read of 0.
                    for (int n; (n = in.read(buffer)) > 0; ) sendH264(buffer, 0, n);
                }
            } catch (IOException e) {
                // Both disconnects and network errors end here. Nothing retries until the surface
                // is ready again.
                Log.d("devlog", "galbedex video ended: " + e);
            }
        }, "galbedex-video");
        // A daemon thread, so an open stream never keeps the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void onSurfaceGone() {
        // The field is cleared before the disconnect, so a second call finds null and does
        // nothing.
        HttpURLConnection connection = stream;
        stream = null;
        if (connection != null) connection.disconnect();
    }

    /** 1 the attached camera, 0 the front one. */
    public void switchCamera(int cameraIndex) {
        command("/camera?index=" + cameraIndex);
    }

    public void controlLight() {
        command("/light");
    }

    /**
     * Each command is a GET on its own daemon thread. Nothing waits for the response, and only its
     * code is logged.
     */
    private void command(String path) {
        final String url = camera() + path;
        Thread sender = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // getResponseCode sends the request; the body is never read.
                Log.d("devlog", "galbedex " + path + ": " + connection.getResponseCode());
                connection.disconnect();
            } catch (IOException e) {
                Log.d("devlog", "galbedex " + path + " failed: " + e);
            }
        }, "galbedex-command");
        sender.setDaemon(true);
        sender.start();
    }
}

/*
 * The video view of the H16 radio controller, which VideoFrame shows when the app runs on that
 * controller: the camera's RTSP stream on the camera network (NETWORK.25:8554/main.264, the address
 * the SiYi view asks for its wireless video, NETWORK the SettingsConfig setting), played through
 * app.stream.RtspClient onto this view's surface while it lives. The app runs on the controller, so
 * there is no RC link to wait for: the session starts at once. The H16 takes no camera commands
 * from VideoFrame.
 */
package app.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.selrevio.imagetransmission.config.SettingsConfig;
import com.selrevio.imagetransmission.connection.ConnectionListener;

import app.stream.RtspClient;

public final class H16VideoView extends TextureView implements TextureView.SurfaceTextureListener, ConnectionListener {

    private RtspClient client;
    private Surface surface;

    public H16VideoView(Context ctx) {
        super(ctx);
        // Without this listener, none of the surface callbacks below arrive.
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        client = new RtspClient(getContext(), "rtsp://" + SettingsConfig.getCameraNetwork(getContext()) + ".25:8554/main.264", this);
        client.onSurfaceCreate(surface);
        // Called straight after the surface is attached, because there is no RC link to wait for.
        client.onAuthenticated();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (client != null) {
            // The surface is detached before the reset, and the client is dropped so that the next
            // surface builds a new one.
            client.onSurfaceDestroy(surface);
            client.reset();
            client = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * Connection events are ignored, because nothing here waits for a link.
     */
    @Override
    public void onConnected(int type) {
    }

    @Override
    public void onDisconnected(int type) {
    }
}

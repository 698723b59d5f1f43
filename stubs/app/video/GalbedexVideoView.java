/*
 * Stand-in for the video view of the Galbedex camera, which VideoFrame shows on a phone whose radio
 * controller is the Galbedex one. No file of the program gives it beyond its name and the calls
 * VideoFrame makes (camera switch, light, photo), nor where its video comes from, so it is the
 * camera surface of the Galbedex FPV library (RtmpVideoSurface) with no source: it shows nothing,
 * takes no photo, and its camera and light commands send nothing.
 */
package app.video;

import android.content.Context;

public final class GalbedexVideoView extends RtmpVideoSurface {

    public GalbedexVideoView(Context ctx) {
        super(ctx);
    }

    @Override
    public void onSurfaceReady() {
    }

    @Override
    public void onSurfaceGone() {
    }

    public void switchCamera(int cameraIndex) {
    }

    public void controlLight() {
    }
}

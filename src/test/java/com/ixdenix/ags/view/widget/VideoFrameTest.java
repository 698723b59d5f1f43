package com.ixdenix.ags.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.serialport.SerialPort;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import app.link.AppConfig;
import com.selrevio.imagetransmission.config.SettingsConfig;
import app.video.GalbedexVideoView;
import app.video.H16VideoView;
import app.video.SerialVideoSurface;
import app.video.SiYiVideoView;
import kotlin.Unit;
import standin.CameraStandIn;
import standin.SerialCameraStandIn;

/** The video frame of the flight screens: its view by the controller, the serial camera, its layout. */
@RunWith(RobolectricTestRunner.class)
public class VideoFrameTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SerialCameraStandIn camera;

    private static void await(BooleanSupplier done) throws InterruptedException {
        // 100 passes of 50 ms give five seconds. The final check fails the test if the condition
        // still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    @After
    public void tearDown() {
        if (camera != null) camera.stop();
        // AppConfig.INSTANCE is a single shared object, so the controller is cleared to keep one
        // test's choice out of the next.
        AppConfig.INSTANCE.setController("");
    }

    @Test
    public void picksTheVideoViewByTheController() {
        ShadowBuild.setModel("H12");
        // H12 and AK28 choose their view by model alone. Only the Pixel case below depends on the
        // controller name.
        assertTrue(new VideoFrame(context, null).getChildAt(0) instanceof SerialVideoSurface);
        ShadowBuild.setModel("AK28");
        assertTrue(new VideoFrame(context, null).getChildAt(0) instanceof SiYiVideoView);
        // on a phone, by the controller found on the link
        ShadowBuild.setModel("Pixel");
        AppConfig.INSTANCE.setController("galbedex");
        assertTrue(new VideoFrame(context, null).getChildAt(0) instanceof GalbedexVideoView);
        AppConfig.INSTANCE.setController("siyi");
        assertTrue(new VideoFrame(context, null).getChildAt(0) instanceof SiYiVideoView);
    }

    @Test
    public void showsTheSerialCameraTakesASnapshotAndTogglesTheMode() throws Exception {
        ShadowBuild.setModel("H12");
        camera = new SerialCameraStandIn(0);
        System.setProperty(SerialPort.ADDRESS_PROPERTY, camera.getAddress());
        VideoFrame frame = new VideoFrame(context, null);
        SerialVideoSurface video = (SerialVideoSurface) frame.getChildAt(0);
        // Robolectric shows nothing on screen, so calling the callback directly with a new texture
        // is what starts the view's video.
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        await(video::getHasVideo);

        AtomicReference<String> photo = new AtomicReference<>();
        // captureSnapshot takes a Kotlin function returning Unit, so the Java lambda must return
        // Unit.INSTANCE.
        frame.captureSnapshot(path -> {
            photo.set(path);
            return Unit.INSTANCE;
        });
        await(() -> photo.get() != null);
        assertTrue(photo.get().startsWith(context.getExternalFilesDir("photo").getPath()));
        Bitmap picture = BitmapFactory.decodeFile(photo.get());
        // The saved picture has the camera's own size, not the 320 by 240 of the surface.
        assertEquals(CameraStandIn.WIDTH, picture.getWidth());
        assertEquals(CameraStandIn.HEIGHT, picture.getHeight());

        frame.addSnapshotButton();
        // After addSnapshotButton, the mode label is child 1 and the button that toggles the mode
        // is child 3; each press switches between "FPV" and "Camera 2".
        TextView label = (TextView) frame.getChildAt(1);
        assertEquals("FPV", label.getText().toString());
        frame.getChildAt(3).performClick();
        assertEquals("Camera 2", label.getText().toString());
        frame.getChildAt(3).performClick();
        assertEquals("FPV", label.getText().toString());

        video.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        // Destroying the surface closes the serial link, which the camera sees as a disconnect.
        await(() -> !camera.isConnected());
    }

    @Test
    public void switchesTheSerialCameraOnAChangeOfMode() throws Exception {
        ShadowBuild.setModel("H12");
        camera = new SerialCameraStandIn(0);
        System.setProperty(SerialPort.ADDRESS_PROPERTY, camera.getAddress());
        VideoFrame frame = new VideoFrame(context, null);
        SerialVideoSurface video = (SerialVideoSurface) frame.getChildAt(0);
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);

        // The frame starts in fpv. The trace is: fpv sends nothing, camera2 sends CAM 1, camera2
        // again sends nothing, fpv sends CAM 0, and light sends RESET.
        frame.switchMode("fpv");
        frame.switchMode("camera2");
        await(() -> camera.getCamera() == 1);
        frame.switchMode("camera2");
        frame.switchMode("fpv");
        frame.switchMode("light");
        await(() -> camera.getCommands().size() == 3);
        // the mode it is already in sends nothing
        assertEquals(Arrays.asList("CAM 1", "CAM 0", "RESET"), camera.getCommands());
        assertEquals(0, camera.getCamera());
        video.onSurfaceTextureDestroyed(new SurfaceTexture(0));
    }

    @Test
    public void showsTheGalbedexCameraOnAPhoneOnThatControllerAndSendsItsCommands() throws Exception {
        ShadowBuild.setModel("Pixel");
        AppConfig.INSTANCE.setController("galbedex");
        SettingsConfig.setCameraNetwork(context, "127.0.0");
        CameraStandIn network = new CameraStandIn("127.0.0");
        network.start();
        try {
            VideoFrame frame = new VideoFrame(context, null);
            GalbedexVideoView video = (GalbedexVideoView) frame.getChildAt(0);
            video.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
            await(video::getHasVideo);
            frame.switchMode("camera2");
            frame.switchMode("light");
            await(() -> network.getHttpCommands().size() == 2);
            assertEquals(1, network.getCamera());
            assertTrue(network.isLightOn());
            video.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        } finally {
            network.stop();
        }
    }

    @Test
    public void theH16PlaysTheCamerasRtspStream() throws Exception {
        ShadowBuild.setModel("H16");
        SettingsConfig.setCameraNetwork(context, "127.0.0");
        // the controller's AVC decoder: it counts the frames it is given
        AtomicInteger decoded = new AtomicInteger();
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // The codec list must advertise an AVC decoder with a flexible YUV format, or no decoder
        // would be found for the stream.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MediaFormat.MIMETYPE_VIDEO_AVC)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // The decoder shadow calls this for each buffer it processes, so the counter shows that
        // frames reached decoding.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(200_000, 200_000,
                (in, out) -> decoded.incrementAndGet()));
        CameraStandIn network = new CameraStandIn("127.0.0");
        network.start();
        try {
            H16VideoView video = (H16VideoView) new VideoFrame(context, null).getChildAt(0);
            video.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
            // the RTSP client's steps run on the main looper, the session's OPTIONS two seconds on
            for (int i = 0; i < 300 && decoded.get() < 10; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // The expected PLAY request uses a host on the configured 127.0.0 network.
            assertTrue(network.getRtspRequests().contains("PLAY rtsp://127.0.0.25:8554/main.264"));
            assertTrue(decoded.get() >= 10);
            video.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        } finally {
            network.stop();
            // Registered codecs are cleared in finally, so the decoder does not carry over to
            // other tests.
            ShadowMediaCodec.clearCodecs();
        }
    }

    @Test
    public void fitsTheVideoToItsAspectRatio() {
        VideoFrame frame = new VideoFrame(context, null);
        frame.layout(0, 0, 1000, 1000);
        ViewGroup.LayoutParams video = frame.getChildAt(0).getLayoutParams();
        assertEquals(1000, video.width);
        // 562 is 1000 × 9 / 16 = 562.5 rounded down, so the frame starts at a 16:9 ratio filling
        // the width.
        assertEquals(562, video.height);
        // the guide line: a twentieth of the width, held to 30 dp at most, over half the height
        ViewGroup.LayoutParams line = frame.getChildAt(2).getLayoutParams();
        // A twentieth of 1000 is 50, held to 30 dp, which is 30 px here. The height is half of
        // 562, which is 281.
        assertEquals(30, line.width);
        assertEquals(281, line.height);

        frame.setAspectRatio(4f / 3f);
        frame.layout(0, 0, 800, 400);
        video = frame.getChildAt(0).getLayoutParams();
        // At 4:3 in 800 by 400, filling the width would need 600 in height, so the height is
        // filled instead: 400 × 4 / 3 = 533.3, shown as 533.
        assertEquals(533, video.width);
        assertEquals(400, video.height);
    }
}

/*
 * Checks SiYiVideoView against a camera on a local network prefix, with Robolectric's build model
 * set to an RC name. setUp registers an H.264 decoder with Robolectric's MediaCodec shadow. Its
 * process step copies each input buffer into decoded, and its configure step records the output
 * surface, so the tests read what the view fed the decoder. waitFor polls while advancing the main
 * looper by the real time that has passed.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.selrevio.imagetransmission.config.SettingsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.viewmodel.AppModel;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import standin.CameraStandIn;

/**
 * The video view of an MK15 RC on the camera stand-in: its surface gets the camera's frames
 * through Robolectric's MediaCodec (and again after the camera went away and came back), and the
 * RC's signal level reaches AppModel.
 */
@RunWith(RobolectricTestRunner.class)
public class SiYiVideoViewTest {
    /**
     * Written from the codec callbacks and read by the test thread, hence copy-on-write lists.
     */
    private final List<byte[]> decoded = new CopyOnWriteArrayList<>();
    private final List<Surface> surfaces = new CopyOnWriteArrayList<>();
    private CameraStandIn camera;
    private SiYiVideoView view;

    @Before
    public void setUp() throws Exception {
        // the RC's own system: its video comes over the RC's network
        ShadowBuild.setModel("MK15");
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // The codec list entry makes an AVC decoder visible to MediaCodecList queries; addDecoder
        // below gives it 200,000-byte input and output buffers and its behaviour.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MediaFormat.MIMETYPE_VIDEO_AVC)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(200_000, 200_000,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        byte[] frame = new byte[in.remaining()];
                        // Keeps the bytes the view queued, one entry per input buffer.
                        in.get(frame);
                        decoded.add(frame);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        surfaces.add(surface);
                    }
                }));
        Context context = RuntimeEnvironment.getApplication();
        // The settings and the camera share one network prefix, and the PLAY request asserted
        // below shows the view addressing host 25 under it on port 8554.
        SettingsConfig.setCameraNetwork(context, "127.0.0");
        camera = new CameraStandIn("127.0.0");
        camera.start();
        view = new SiYiVideoView(context);
        // The view has no window, so the surface texture is handed to it by hand.
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    }

    @After
    public void tearDown() {
        // Releases the view's surface before the camera stops; the codecs registered in setUp are
        // cleared for the next test.
        view.onSurfaceTextureDestroyed(view.getSurfaceTexture());
        camera.stop();
        ShadowMediaCodec.clearCodecs();
        // Stopping the link and its decoder interrupts their own threads, not the caller.
        assertFalse(Thread.interrupted());
    }

    @Test
    public void theCamerasFramesReachTheViewsSurface() {
        waitFor(() -> decoded.size() >= 30);
        assertTrue(camera.getRtspRequests().contains("PLAY rtsp://127.0.0.25:8554/main.264"));
        assertTrue(surfaces.get(surfaces.size() - 1).isValid());
        byte[] key = decoded.get(0);
        // After a four-byte start code, the low five bits of the NAL header give the unit type,
        // and 7 is a sequence parameter set.
        assertEquals("the key frame first", 7, key[4] & 0x1F);
        // Parsing starts after the one-byte NAL header.
        SeqParameterSet sps = SeqParameterSet.read(ByteBuffer.wrap(key, 5, key.length - 5));
        assertEquals(CameraStandIn.WIDTH, (sps.picWidthInMbsMinus1 + 1) * 16);
        // Height is macroblock rows times 16 minus twice the bottom crop: 68 rows with a crop of 4
        // give 1088 - 8 = 1080.
        assertEquals(CameraStandIn.HEIGHT, (sps.picHeightInMapUnitsMinus1 + 1) * 16 - 2 * sps.frameCropBottomOffset);
    }

    @Test
    public void afterTheCameraGoesAwayTheVideoComesBack() throws Exception {
        waitFor(() -> decoded.size() >= 10);
        camera.stop();
        // the link notices the camera gone
        long gone = System.currentTimeMillis() + 2000;
        // Letting wall time pass through waitFor keeps the looper running while the link waits.
        waitFor(() -> System.currentTimeMillis() >= gone);
        int before = decoded.size();
        // A new camera on the same prefix, whose own request log must show a fresh PLAY.
        camera = new CameraStandIn("127.0.0");
        camera.start();
        waitFor(() -> decoded.size() >= before + 10);
        assertTrue(camera.getRtspRequests().contains("PLAY rtsp://127.0.0.25:8554/main.264"));
    }

    @Test
    public void theRadioSignalLevelReachesAppModel() {
        camera.setSignal(55);
        waitFor(() -> Integer.valueOf(55).equals(AppModel.INSTANCE.getSignalState().getValue()));
    }

    /**
     * Runs the main looper in step with the real time that the link's threads see.
     */
    private static void waitFor(BooleanSupplier condition) {
        // A 20 s deadline on the wall clock.
        long end = System.currentTimeMillis() + 20_000;
        long last = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being lost.
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            // Advances the looper by exactly the wall time since the last pass, such as 23 ms when
            // a 20 ms sleep ran long, so main-thread timers fire about when the link's threads
            // expect.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }
}

package com.selrevio.imagetransmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
import com.selrevio.imagetransmission.connection.ConnectionListener;
import com.selrevio.imagetransmission.connection.ConnectionManager;
import com.selrevio.imagetransmission.contract.protocol.IRCProtocolListener;
import com.selrevio.imagetransmission.contract.protocol.Param24G;
import com.selrevio.imagetransmission.contract.protocol.Param58G;
import com.selrevio.imagetransmission.decoder.DecodeConfig;

import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import remote.protocol.DeviceInfo;
import standin.CameraStandIn;

/**
 * The network camera as the video view joins it: ConnectionManager with the wireless URLs, a
 * surface, the camera stand-in on loopback, and Robolectric's MediaCodec as the decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    private final List<byte[]> decoded = new CopyOnWriteArrayList<>();
    private final List<Surface> configuredSurfaces = new CopyOnWriteArrayList<>();
    private final List<Integer> signals = new CopyOnWriteArrayList<>();
    private final List<String> connection = new CopyOnWriteArrayList<>();
    private CameraStandIn camera;
    private ConnectionManager manager;
    private Surface surface;

    @Before
    public void setUp() throws Exception {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MediaFormat.MIMETYPE_VIDEO_AVC)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(200_000, 200_000,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        byte[] frame = new byte[in.remaining()];
                        in.get(frame);
                        decoded.add(frame);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface s, MediaCrypto crypto, int flags) {
                        configuredSurfaces.add(s);
                    }
                }));
        Context context = RuntimeEnvironment.getApplication();
        SettingsConfig.setCameraNetwork(context, "127.0.0");
        // As the video view sets it: MediaCodec decodes.
        SettingsConfig.setDecodeType(context, 0);
        camera = new CameraStandIn("127.0.0");
        camera.start();
        manager = ConnectionManager.getInstance(context);
        manager.setConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected(int type) {
                connection.add("connected");
            }

            @Override
            public void onDisconnected(int type) {
                connection.add("disconnected");
            }
        });
        manager.setWirelessUrl("rtsp://127.0.0.25:8554/main.264", "rtsp://127.0.0.26:8554/main.264");
        manager.setRCProtocolListener(new IRCProtocolListener() {
            public void onParam24G(Param24G param) {
            }

            public void onParam58G(Param58G param) {
                signals.add(param.getSignal());
            }

            public void onDecodeConfig(DecodeConfig config) {
            }

            public void onDeviceInfo(DeviceInfo info) {
            }
        });
        manager.checkConnectWithIntent(null);
        surface = new Surface(new SurfaceTexture(0));
        manager.notifySurfaceCreate(surface);
    }

    @After
    public void tearDown() {
        manager.release();
        camera.stop();
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void framesFromTheCameraReachTheDecoderAndTheSurface() {
        waitFor(() -> decoded.size() >= 30);
        assertTrue(camera.getRtspRequests().contains("PLAY rtsp://127.0.0.25:8554/main.264"));
        assertSame(surface, configuredSurfaces.get(configuredSurfaces.size() - 1));
        byte[] key = decoded.get(0);
        assertEquals("starts with the parameter sets", 7, key[4] & 0x1F);
        SeqParameterSet sps = SeqParameterSet.read(ByteBuffer.wrap(key, 5, key.length - 5));
        assertEquals(CameraStandIn.WIDTH, (sps.picWidthInMbsMinus1 + 1) * 16);
        assertEquals(CameraStandIn.HEIGHT, (sps.picHeightInMapUnitsMinus1 + 1) * 16 - 2 * sps.frameCropBottomOffset);
    }

    @Test
    public void theRadioSignalLevelReachesTheListener() {
        camera.setSignal(55);
        waitFor(() -> signals.contains(55));
        camera.setSignal(20);
        waitFor(() -> signals.contains(20));
    }

    @Test
    public void afterTheCameraGoesAwayTheVideoComesBack() throws Exception {
        waitFor(() -> decoded.size() >= 10);
        camera.stop();
        waitFor(() -> connection.contains("disconnected"));
        int before = decoded.size();
        camera = new CameraStandIn("127.0.0");
        camera.start();
        waitFor(() -> decoded.size() >= before + 10);
        assertTrue(camera.getRtspRequests().contains("PLAY rtsp://127.0.0.25:8554/main.264"));
    }

    /**
     * Runs the main looper in step with the real time that the link's threads see.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        long last = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The SDK's reconnect and decoder tasks interrupt the thread that stops them.
            Thread.interrupted();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }
}

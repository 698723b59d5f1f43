package com.selrevio.imagetransmission.contract.parser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selrevio.imagetransmission.config.SettingsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class RtspParserTest {

    /**
     * Frame 1's packets come after frame 3's: they count as lost, the frame being rebuilt when
     * the gap shows (2) and the late one (1) are not decoded, and the frames after them go on.
     */
    @Test
    public void latePacketsCountAsLostAndLaterFramesGoOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsConfig.setDecodeType(context, 1);
        List<List<byte[]>> byFrame = new ArrayList<>();
        List<byte[]> frames = new CameraStandIn("127.0.0").getFrames();
        int seq = 1;
        for (int f = 0; f < 6; f++) {
            // Sequence numbers run on across frames, and timestamps step by 3600: one frame at 25
            // fps on RTP's 90 kHz video clock.
            byFrame.add(CameraStandIn.packetize(frames.get(f), seq, f * 3600L));
            seq += byFrame.get(f).size();
        }
        List<byte[]> packets = new ArrayList<>();
        // Frame 1 is sent after frame 3, which opens the gap.
        for (int f : new int[]{0, 2, 3, 1, 4, 5}) packets.addAll(byFrame.get(f));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte[] packet : packets) stream.write(CameraStandIn.interleave(packet));
        byte[] bytes = stream.toByteArray();

        RtspParser parser = new RtspParser(context);
        // its watchdog takes packets once its thread runs, as it does by the time a stream begins
        Object watchdog = ReflectionHelpers.getField(parser, "watchdog");
        long ready = System.currentTimeMillis() + 10_000;
        while (ReflectionHelpers.getField(watchdog, "handler") == null && System.currentTimeMillis() < ready) Thread.sleep(20);
        parser.startStream(1, 96);
        // 1000-byte chunks split packets across calls, so the parser must carry partial packets
        // over.
        for (int off = 0; off < bytes.length; off += 1000) {
            byte[] chunk = new byte[Math.min(1000, bytes.length - off)];
            System.arraycopy(bytes, off, chunk, 0, chunk.length);
            parser.parse(chunk);
        }
        long end = System.currentTimeMillis() + 10_000;
        while (parser.getSeq() != 5 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(5, parser.getSeq());
        // Every packet of frame 1 counts as lost.
        assertEquals(byFrame.get(1).size(), parser.getLossCount());
        parser.release();
    }
}

/*
 * One SiyiProtocol, whose sender adds each built frame to a list, builds two frames. A second
 * SiyiProtocol then receives, in one call, two noise bytes, the first frame with one byte altered,
 * and the second frame intact. Only the second frame's payload may reach the reporter.
 */
package telemetry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The SiYi controller's frames as the UART link reads them. */
public class SiyiProtocolTest {

    @Test
    public void noiseAndABadChecksumAreDroppedAndTheStreamGoesOn() throws Exception {
        List<byte[]> frames = new ArrayList<>();
        SiyiProtocol writer = new SiyiProtocol(frames::add, null);
        writer.sendPayload(0, new byte[]{1, 2, 3});
        writer.sendPayload(0, new byte[]{4, 5});
        byte[] bad = frames.get(0).clone();
        // Bumping byte 9 makes the first frame fail its checksum, so the reader must drop that
        // frame whole.
        bad[9]++;

        List<byte[]> packets = new ArrayList<>();
        SiyiProtocol reader = new SiyiProtocol(data -> { }, new Drone.Reporter() {
            @Override
            public void onPacket(int droneId, byte[] data) {
                packets.add(data);
            }

            @Override
            public void onStatus(String key, Object value) {
            }
        });
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Two bytes of noise ahead of the frames; the reader has to find the next frame start
        // after them.
        stream.write(new byte[]{0x55, 0x13});
        stream.write(bad);
        stream.write(frames.get(1));
        reader.receive(stream.toByteArray());
        assertEquals(1, packets.size());
        assertArrayEquals(new byte[]{4, 5}, packets.get(0));
    }
}

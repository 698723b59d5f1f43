/*
 * Feeds byte streams to DroneProtocol and checks what its reporter is told: drone ids from frames
 * built by selectFrame, and bytes outside a frame handed on as packets. The outgoing sink does
 * nothing, and each test starts with empty lists because JUnit makes a new instance per test.
 */
package telemetry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.DroneStandIn;

public class DroneProtocolTest {

    private final List<Object> drones = new ArrayList<>();
    private final List<byte[]> packets = new ArrayList<>();
    private final DroneProtocol protocol = new DroneProtocol(data -> { }, new Drone.Reporter() {
        @Override
        public void onPacket(int droneId, byte[] data) {
            packets.add(data);
        }

        @Override
        public void onStatus(String key, Object value) {
            if (key.equals("drone")) drones.add(value);
        }
    });

    @Test
    public void selectFrameReportsDroneAndPassesOtherBytes() {
        byte[] frame = DroneStandIn.selectFrame(1);
        byte[] stream = new byte[frame.length + 3];
        System.arraycopy(frame, 0, stream, 0, frame.length);
        // Three bytes after a whole frame must arrive as one packet, the frame itself being
        // consumed.
        stream[frame.length] = (byte) 0xFE;
        stream[frame.length + 1] = 1;
        stream[frame.length + 2] = 2;
        protocol.receive(stream);
        assertEquals(List.of(1), drones);
        assertArrayEquals(new byte[]{(byte) 0xFE, 1, 2}, packets.get(0));
    }

    @Test
    public void badChecksumIsDroppedAndStreamGoesOn() {
        byte[] bad = DroneStandIn.selectFrame(2);
        // The last byte is the checksum, so bumping it by one breaks the sum.
        bad[bad.length - 1]++;
        protocol.receive(bad);
        assertEquals(List.of(), drones);
        protocol.receive(DroneStandIn.selectFrame(3));
        assertEquals(List.of(3), drones);
    }

    @Test
    public void shortFrameDoesNotSwallowTheNextOne() {
        byte[] frame = DroneStandIn.selectFrame(1);
        byte[] cut = new byte[10];
        System.arraycopy(frame, 0, cut, 0, cut.length);
        protocol.receive(cut);
        protocol.receive(DroneStandIn.selectFrame(2));
        assertEquals(List.of(2), drones);
    }

    @Test
    public void frameWithTheSecondHeaderIsReadAsTheFirst() {
        // The same select frame behind "GALBEDEX:" in place of the 15-byte "fengyingdianzi:"
        byte[] frame = DroneStandIn.selectFrame(2);
        byte[] header = "GALBEDEX:".getBytes();
        // Nine header bytes replace fifteen, so this frame is six bytes shorter.
        byte[] other = new byte[frame.length - 15 + header.length];
        System.arraycopy(header, 0, other, 0, header.length);
        System.arraycopy(frame, 15, other, header.length, frame.length - 15);
        other[other.length - 1] = 0;
        // The checksum is the byte sum of all earlier bytes, wrapping past 255: 0xF0 plus 0x20
        // leaves 0x10.
        for (int i = 0; i < other.length - 1; i++) other[other.length - 1] += other[i];
        protocol.receive(other);
        protocol.receive(DroneStandIn.selectFrame(3));
        assertEquals(List.of(2, 3), drones);
    }
}

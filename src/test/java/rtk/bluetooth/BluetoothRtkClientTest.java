/*
 * Drives a BluetoothRtkClient through Robolectric's shadow of an RFCOMM socket for the same device
 * address and UUID. The test feeds one GGA sentence into the socket's input and reads what the
 * client writes from its output sink. The listener adds states and fixes to CopyOnWriteArrayLists,
 * which the test waits on with Await.until.
 */
package rtk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.rtcm.Await;
import gps.GpsFix;

import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Bluetooth RTK rover: its NMEA gives the position, and corrections go back to it. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRtkClientTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void roverNmeaGivesThePositionAndCorrectionsReachIt() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // This is the Serial Port Profile UUID, which Bluetooth serial links use.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        List<Boolean> states = new CopyOnWriteArrayList<>();
        List<GpsFix> fixes = new CopyOnWriteArrayList<>();
        BluetoothRtkClient rover = new BluetoothRtkClient(ADDRESS, new RtkDevice.RtkDeviceListener() {
            @Override
            public void onPdtReceived(String pdt) {
            }

            @Override
            public void onLocationReceived(GpsFix location) {
                fixes.add(location);
            }

            @Override
            public void onConnectionChanged(boolean connected) {
                states.add(connected);
            }
        });
        Await.until("connected", () -> states.contains(true));
        // 3030.0000,N is 30 degrees 30 minutes, or 30.5, and 11415.0000,E is 114 degrees 15
        // minutes, or 114.25. The fix quality is 4 (RTK fixed) with 18 satellites, and the
        // assertions below expect fix type 3 for it.
        shadowOf(socket).getInputStreamFeeder().write("$GPGGA,120000.00,3030.0000,N,11415.0000,E,4,18,0.8,20.0,M,0.0,M,1.0,0000*46\r\n".getBytes(StandardCharsets.US_ASCII));
        Await.until("fix", () -> !fixes.isEmpty());
        assertEquals(30.5, fixes.get(0).getLatitude(), 1e-6);
        assertEquals(114.25, fixes.get(0).getLongitude(), 1e-6);
        assertEquals(3, fixes.get(0).getFixType());
        byte[] rtcm = {(byte) 0xD3, 0, 1, 0x42, 1, 2, 3};
        rover.sendRtcm(rtcm);
        // The client writes "$PDTINFO" plus CRLF (10 bytes) ahead of the correction bytes.
        // readFully blocks until all 10 + 7 bytes have arrived.
        byte[] sent = new byte[10 + rtcm.length];
        new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(sent);
        assertEquals("$PDTINFO\r\n", new String(sent, 0, 10, StandardCharsets.US_ASCII));
        assertArrayEquals(rtcm, Arrays.copyOfRange(sent, 10, sent.length));
    }
}

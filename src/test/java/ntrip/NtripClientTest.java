/*
 * Runs an NtripClient against a loopback NtripCaster that knows one user (rover/pass) and one
 * mount point. The listener collects every connection state and every correction chunk in
 * CopyOnWriteArrayLists, which the test can read while other threads add to them, and each test
 * waits on them with Await.until. The first test signs in, sends a position and expects the caster
 * to receive it as a GGA sentence. It then expects a message sent by the caster to arrive framed
 * as RTCM 3. The second test expects a wrong password to give one false state and nothing after
 * it.
 */
package ntrip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.rtcm.Await;
import app.rtcm.RtcmStream;
import com.qx.wz.ntrip.WzNtripSetting;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtk.standin.NtripCaster;
import rtk.standin.Rtcm3;

@RunWith(RobolectricTestRunner.class)
public class NtripClientTest {
    private NtripCaster caster;
    private final List<Boolean> states = new CopyOnWriteArrayList<>();
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final RtcmStream.StreamListener listener = new RtcmStream.StreamListener() {
        @Override
        public void onData(byte[] data) {
            received.add(data);
        }

        @Override
        public void onConnectionChanged(boolean state) {
            states.add(state);
        }

        @Override
        public void onLocation(String text1, double lat, double lng) {
        }
    };

    @Before
    public void setUp() throws Exception {
        caster = new NtripCaster(0, "RTCM32_GGB_1019");
        caster.addUser("rover", "pass");
    }

    @After
    public void tearDown() throws Exception {
        caster.close();
    }

    private NtripClient connect(String password) {
        return new NtripClient(new WzNtripSetting("127.0.0.1", caster.getPort(), "RTCM32_GGB_1019", "RTCMV32", "rover", password), listener);
    }

    @Test
    public void signsInSendsItsPositionAndReceivesCorrections() throws Exception {
        NtripClient client = connect("pass");
        try {
            Await.until("sign-in", () -> states.contains(true));
            client.onPosition(30.5, 114.25, 20.0);
            Await.until("GGA", () -> caster.getGgas().size() == 1);
            // A latitude of 30.5 degrees is 30 degrees 30.0 minutes, and GGA writes latitude as
            // ddmm.mmmm, hence the ",3030.0" checked here.
            assertTrue(caster.getGgas().get(0), caster.getGgas().get(0).startsWith("$GPGGA,") && caster.getGgas().get(0).contains(",3030.0"));
            byte[] message = {0x3E, (byte) 0xD0, 0x00, 0x11};
            assertEquals(1, caster.send(message));
            Await.until("RTCM", () -> !received.isEmpty());
            // The listener gets the payload wrapped the way Rtcm3.frame wraps it, not the bare
            // four bytes the caster sent.
            assertArrayEquals(Rtcm3.frame(message), received.get(0));
        } finally {
            // Called in finally, so it runs even when an await or an assertion throws.
            client.onFinished();
        }
    }

    @Test
    public void refusedLoginIsNotRetried() throws Exception {
        connect("wrong");
        Await.until("refusal", () -> states.contains(false));
        // Waiting 5.5 s leaves time for any reconnect to add a state, yet the list must still hold
        // only the single refusal.
        Thread.sleep(5500);
        assertEquals(List.of(false), states);
    }
}

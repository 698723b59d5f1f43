package app.rtcm;

import static app.base.FreshStateKt.freshState;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.viewmodel.QxManager;
import com.ixdenix.ags.model.QrCodeModel;
import com.ixdenix.ags.model.StationInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtk.standin.BaseStationServer;
import rtk.standin.Rtcm3;

@RunWith(RobolectricTestRunner.class)
public class StationClientTest {
    private BaseStationServer station;
    /**
     * Filled on the client's reading thread while the test thread polls it.
     */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final RtcmStream.DataSink sink = received::add;

    @Before
    public void setUp() throws Exception {
        freshState();
        station = new BaseStationServer(0);
        station.addStation("BS7", "secret", 30.5, 114.25);
        // Host and port are set statically on StationClient, so they must be in place before any
        // client in the tests is created.
        StationClient.setHost("127.0.0.1");
        StationClient.setPort(station.getPort());
    }

    @After
    public void tearDown() throws Exception {
        QxManager.INSTANCE.removeListener(sink);
        Await.until("stream closed", () -> !QxManager.INSTANCE.isConnected());
        shadowOf(Looper.getMainLooper()).idle();
        station.close();
    }

    @Test
    public void cloudStationSignsInAndGivesItsPositionAndCorrections() throws Exception {
        QxManager.INSTANCE.connectCloud(new QrCodeModel.CloudStation("BS7", "secret"), sink);
        // Retried on each poll: until the client has signed in, sendLine does not return 1.
        Await.until("sign-in", () -> station.sendLine("$H,0") == 1);
        byte[] message = {0x43, 0x20, 0x01, 0x02, 0x03};
        station.sendRtcm(message);
        Await.until("RTCM", () -> received.size() == 1);
        // The sink gets the framed form that Rtcm3.frame builds, not the bare message.
        assertArrayEquals(Rtcm3.frame(message), received.get(0));

        // The station's info is posted to the main looper, so the looper is idled before the
        // LiveData are read.
        shadowOf(Looper.getMainLooper()).idle();
        StationInfo info = QxManager.INSTANCE.getStationLiveData().getValue();
        assertEquals("BS7", info.getBid());
        assertEquals(30.5, info.getLat(), 1e-9);
        assertEquals(114.25, info.getLng(), 1e-9);
        // The expected value is the fixed string "station", not the station's name BS7.
        assertEquals("station", QxManager.INSTANCE.getStationIdLiveData().getValue());
    }

    @Test
    public void rtcmLineWhoseCrcDoesNotMatchIsDropped() throws Exception {
        QxManager.INSTANCE.connectCloud(new QrCodeModel.CloudStation("BS7", "secret"), sink);
        Await.until("sign-in", () -> station.sendLine("$H,0") == 1);
        // This line's CRC field does not match its data. The test expects it to produce no frame,
        // so only the message sent next may arrive.
        station.sendLine("$RTCM,0wAA,12345678");
        byte[] message = {0x43, 0x20, 0x09};
        station.sendRtcm(message);
        Await.until("RTCM", () -> received.size() == 1);
        // The pause gives a wrongly accepted line time to show up as a second frame before the
        // count is checked.
        Thread.sleep(300);
        assertEquals(1, received.size());
        assertArrayEquals(Rtcm3.frame(message), received.get(0));
    }

    @Test
    public void clientReconnectsAfterTheStationDrops() throws Exception {
        List<Boolean> states = new CopyOnWriteArrayList<>();
        // No separate start call follows: after the constructor and addSink, the test only waits
        // for sign-in.
        StationClient client = new StationClient("ACME-CLIENT", "BS7", "secret", new RtcmStream.StreamListener() {
            @Override
            public void onData(byte[] data) {
            }

            @Override
            public void onConnectionChanged(boolean state) {
                states.add(state);
            }

            @Override
            public void onLocation(String text1, double lat, double lng) {
            }
        });
        client.addSink(sink);
        try {
            Await.until("sign-in", () -> station.sendLine("$H,0") == 1);
            // After the drop, the states must read exactly true, false, true: connected, lost,
            // then connected again, with nothing repeated in between.
            station.dropClients();
            Await.until("sign-in again", () -> station.sendLine("$H,0") == 1);
            assertEquals(List.of(true, false, true), states);
            station.sendRtcm(new byte[]{0x43, 0x20, 0x05});
            Await.until("RTCM after reconnecting", () -> received.size() == 1);
        } finally {
            // Runs even when a wait fails, so the sink is detached before tearDown waits and
            // closes the station.
            client.removeSink(sink);
        }
    }
}

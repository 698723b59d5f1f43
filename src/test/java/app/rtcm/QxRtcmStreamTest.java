package app.rtcm;

import static app.base.FreshStateKt.freshState;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.viewmodel.QxManager;
import com.cyrenex.android.net.WzSdkSwitcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtk.standin.NtripCaster;
import rtk.standin.Rtcm3;

/** The Qianxun stream, over the SDK and its native stand-in, against the caster on loopback. */
@RunWith(RobolectricTestRunner.class)
public class QxRtcmStreamTest {
    private NtripCaster caster;
    /**
     * The stream's thread writes to this list while the test thread reads it, so it must be a
     * thread-safe list.
     */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final RtcmStream.DataSink sink = received::add;

    @Before
    public void setUp() throws Exception {
        freshState();
        // Port 0 lets the system pick a free port, which getPort reads back for the switcher.
        caster = new NtripCaster(0, "RTCM32_GGB_1019");
        caster.addUser("dsk-1", "dss-1");
        caster.addUser("ak-1", "as-1");
        // a config type outside 1 to 4 keeps the endpoint that is set
        WzSdkSwitcher.getInstance().setDevelopConfigType(0);
        WzSdkSwitcher.getInstance().setDefault_host("127.0.0.1");
        WzSdkSwitcher.getInstance().setDefault_port(caster.getPort());
    }

    @After
    public void tearDown() throws Exception {
        // Once the sink is removed the test waits for isConnected to turn false, then idles the
        // main looper so whatever the closing posted runs before the caster shuts.
        QxManager.INSTANCE.removeListener(sink);
        Await.until("stream closed", () -> !QxManager.INSTANCE.isConnected());
        shadowOf(Looper.getMainLooper()).idle();
        caster.close();
    }

    @Test
    public void deviceAccountStreamsCorrectionsAndSendsGgaEveryThirdFrame() throws Exception {
        QxManager.INSTANCE.connectQx("ak-1", "as-1", "dsk-1", "dss-1", "QX001", "ACME", sink);
        // the drone's fixes reach the stream as AppModel hands them on; the first after the start
        // becomes the GGA the service needs before it sends corrections
        Await.until("first GGA", () -> {
            // moveTo is called again on every poll, so a position is on hand whenever the stream
            // starts asking for one.
            QxManager.INSTANCE.moveTo(30.5, 114.25, 20.0);
            return caster.getGgas().size() == 1;
        });
        for (int i = 0; i < 6; i++) {
            // The assertion expects send to report 1 for each frame, the single stream connected
            // to the caster.
            assertEquals(1, caster.send(new byte[]{0x3E, (byte) 0xD0, (byte) i}));
        }
        Await.until("six frames", () -> received.size() == 6);
        // The sink gets the whole RTCM3 frame as Rtcm3.frame builds it from the payload, and
        // frames keep their order: the sixth received is the one whose last byte is 5.
        assertArrayEquals(Rtcm3.frame(new byte[]{0x3E, (byte) 0xD0, 5}), received.get(5));
        // One GGA before any correction, one after frame three and one after frame six give the
        // count of 3.
        Await.until("GGA after the third and sixth frames", () -> caster.getGgas().size() == 3);
        // the same position; the time (hundredths) and so the checksum may differ
        String first = caster.getGgas().get(0), third = caster.getGgas().get(2);
        // Starting at 16 skips the sentence head and the time, and stopping at '*' drops the
        // checksum, leaving the fields that the repeated moveTo keeps equal.
        assertEquals(first.substring(16, first.indexOf('*')), third.substring(16, third.indexOf('*')));
    }

    @Test
    public void appKeyAccountSignsInAndAWrongSecretIsRefused() throws Exception {
        // With the fourth argument empty, the test relies on the app key pair to sign in; the
        // wrong secret must leave a closed stream before the second attempt.
        QxManager.INSTANCE.connectQx("ak-1", "wrong", "dsk-1", "", "QX001", "ACME", sink);
        Await.until("refused stream closed", () -> !QxManager.INSTANCE.isConnected());

        QxManager.INSTANCE.connectQx("ak-1", "as-1", "dsk-1", "", "QX001", "ACME", sink);
        Await.until("first GGA", () -> {
            QxManager.INSTANCE.moveTo(30.5, 114.25, 20.0);
            return caster.getGgas().size() == 1;
        });
        // A single frame is enough here; this test does not count GGAs.
        caster.send(new byte[]{0x3E, (byte) 0xD0, 1});
        Await.until("a frame", () -> received.size() == 1);
        assertArrayEquals(Rtcm3.frame(new byte[]{0x3E, (byte) 0xD0, 1}), received.get(0));
    }
}

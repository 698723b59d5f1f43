/*
 * Drives MapVideoActivity through a minimal subclass, connected over a shadowed USB device to
 * DroneStandIn, and checks two behaviours. First, the drone arrow drawn on the overlay follows the
 * drone's position and disappears without a fix. Second, warnings pushed through shortPairLive
 * open at most one dialog at a time, and that dialog's OK sends a command to the drone. Each test
 * starts from a fresh state, with a tile server whose URL is stored in preferences and a
 * connection already reported as state 2. Teardown closes the screen first, then the model and the
 * servers.
 */
package com.ixdenix.ags.view.activity;

import static app.base.FreshStateKt.freshState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdenix.ags.R;
import com.ixdenix.api.usbserial.driver.UsbSerialPort;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.link.ControllerScanner;
import app.map.TileServer;
import app.viewmodel.AppModel;
import device.protocol.ShortPair;
import geom.primitive.ScreenPoint;
import standin.DroneStandIn;
import tiles.PlaceholderTileServer;

/** The drone overlay on a map screen, fed by AppModel from the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapVideoActivityTest {

    /** No map screen on MapVideoActivity is in the build yet: this one only gives it the layout it requires. */
    public static class MapScreen extends MapVideoActivity {
        public MapScreen() {
            super(R.layout.activity_block_map, false);
        }
    }

    private DroneStandIn standIn;
    private PlaceholderTileServer tiles;
    private ActivityController<MapScreen> controller;
    private final AppModel model = AppModel.INSTANCE;

    /**
     * Runs the main looper and checks the condition up to 100 times, 50 ms apart, so for about
     * five seconds. If the condition never holds, the final assertTrue fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void connect() throws Exception {
        freshState();
        standIn = DroneStandIn.start(0);
        // The DroneStandIn's address is handed to the USB serial driver through this system
        // property.
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, standIn.getAddress());
        Context context = RuntimeEnvironment.getApplication();
        tiles = PlaceholderTileServer.start(0);
        context.getSharedPreferences(TileServer.PREFS, 0).edit().putString(TileServer.KEY, tiles.url()).commit();
        // A shadow UsbDevice with a device path, registered with permission granted, gives
        // openDevice a USB device to find.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        model.setController(new ControllerScanner(model));
        AppModel.openDevice(model, context, "usb", null, 4, null);
        // Tests only start once connectionStateLive reports 2.
        await(() -> Integer.valueOf(2).equals(model.getConnectionStateLive().getValue()));
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) controller.pause().stop().destroy();
        AppModel.shutdown();
        standIn.stop();
        tiles.stop();
        // The pause lets any work still posted after shutdown arrive before the idle runs it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the whole view into a bitmap of its own size and reads the pixel at the point,
     * truncated to whole pixels. The NATIVE graphics mode makes this drawing produce real pixel
     * colours.
     */
    private static int pixelAt(View view, ScreenPoint p) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) p.x, (int) p.y);
    }

    @Test
    public void droneOverlayMovesWithTheDronePosition() throws Exception {
        controller = Robolectric.buildActivity(MapScreen.class).setup();
        MapVideoActivity screen = controller.get();
        View overlay = screen.getDroneCanvasView();
        DroneStandIn.DroneState drone = standIn.drones[0];
        double lat = drone.latitude, lng = drone.longitude;
        // The pilot zooms the map in on the field.
        screen.getCanvas().moveCamera(lat, lng, 17f);
        // createPoint gives the screen position of a latitude and longitude under the current
        // camera, so the pixel check looks where the arrow should be.
        ScreenPoint first = screen.getCanvas().createPoint(lat, lng);
        // The drone has an RTK fix, so its arrow is drawn green where it is.
        await(() -> pixelAt(overlay, first) == Color.GREEN);

        // After a move of 0.0006 south and 0.0004 east, the new spot must turn green and the old
        // one must no longer be green.
        drone.latitude = lat - 0.0006;
        drone.longitude = lng + 0.0004;
        ScreenPoint second = screen.getCanvas().createPoint(lat - 0.0006, lng + 0.0004);
        await(() -> pixelAt(overlay, second) == Color.GREEN);
        assertNotEquals(Color.GREEN, pixelAt(overlay, first));

        // Without a position fix the drone leaves the map.
        drone.fix = 1;
        await(() -> pixelAt(overlay, second) != Color.GREEN);
        assertEquals(1, AppModel.getImuData().getValue().gnssFixStatus);
    }

    /**
     * Publishes a ShortPair whose first value is the warning code. setValue can be called directly
     * because the test runs on the main thread.
     */
    private static void notice(int code) {
        ShortPair notice = new ShortPair();
        notice.first = (short) code;
        AppModel.INSTANCE.getShortPairLive().setValue(notice);
    }

    private static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void positionWarningShowsOnceAtATimeAndItsOkGoesToTheDrone() throws Exception {
        controller = Robolectric.buildActivity(MapScreen.class).setup();
        MapVideoActivity screen = controller.get();
        await(() -> AppModel.getDrone() != null);

        notice(3);
        assertEquals(screen.getString(R.string.warnRtkNotLock), shownMessage());
        // Another warning while one is open is dropped.
        notice(2);
        // getShownDialogs counts every dialog ever shown, so 1 here means that code 2 opened
        // nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the first warning must reach the drone as command "23/3". Once that dialog is
        // closed, the next code 2 opens a second dialog with its own message.
        await(() -> standIn.drones[0].commands.contains("23/3"));
        notice(2);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(screen.getString(R.string.warnGpsLocate), shownMessage());
    }
}

/*
 * Runs MapCanvas inside a Robolectric activity with native graphics, over a local tile server
 * started for each test. Each canvas goes into a FrameLayout that is never attached to a window
 * and is measured and laid out by hand at 512 x 512, so screen point (256, 256) is the map centre.
 * Tests that need tiles call settle. It waits until the server's list of served z/x/y paths stops
 * growing, then runs the main looper. The served list and the cache and offline directories are
 * then checked against tile indices from CoordTransform.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileProvider;

import app.geo.CoordTransform;
import app.geo.CoordTransform.LatLng2;
import app.video.DroneMapOverlay;
import geom.primitive.ScreenPoint;
import tiles.PlaceholderTileServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The map jobs, through MapCanvas as the map screens build and call it, over the AMap and tile stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapCanvasTest {
    // A field near Hefei, inside China, where the map's bounds get the GCJ-02 shift.
    private static final LatLng2 FIELD = new LatLng2(31.8206, 117.2272);

    /**
     * Its served() list records each requested path as z/x/y, and several tests compare its size
     * before and after an action.
     */
    private PlaceholderTileServer server;
    private Activity activity;
    private FrameLayout box;
    /**
     * Set by the load callback that open hands to the factory; the first test reads it right after
     * open returns.
     */
    private boolean ready;

    @Before
    public void setUp() throws Exception {
        server = PlaceholderTileServer.start(0);
        // setup() takes the activity through create, start and resume, so its cache directories
        // and preferences can be used.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit() writes before returning, unlike apply(), so the server URL is stored under
        // TileServer's keys before any canvas is created.
        activity.getSharedPreferences(TileServer.PREFS, 0).edit().putString(TileServer.KEY, server.url()).commit();
        // Not in the window, so that the window's layout keeps the size given here.
        box = new FrameLayout(activity);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so each test's server is stopped.
        server.stop();
    }

    /** A canvas in the box, laid out at 512 x 512 and loaded, with mode 0 (Tianditu) or 1 (google.cn). */
    private MapCanvas open(int mode) {
        // Location stays off; only the fix test opens a canvas with it on.
        return open(mode, false);
    }

    private MapCanvas open(int mode, boolean withLocation) {
        // mapView() reads the box's first child as the MapView, so the drone test adds its overlay
        // only after this call, and the cache test empties the box before opening a second canvas.
        MapCanvas canvas = MapCanvas.FACTORY.create(box, null, withLocation, mode, () -> ready = true);
        // With no window, nothing else sizes the box; EXACTLY fixes both sides at 512 whatever the
        // children ask for.
        box.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 512, 512);
        // Runs the work posted to the main thread while the map was set up, which the ready check
        // in the first test relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return canvas;
    }

    private MapView mapView() {
        return (MapView) box.getChildAt(0);
    }

    /** Waits until the map's tile loader has fetched all it asked for, then lets the map take the tiles. */
    private void settle() throws InterruptedException {
        // Samples the served count, sleeps 300 ms and samples again until two samples match: sizes
        // 0, 6, 9, 9 stop after the third sleep. A loader that pauses longer than 300 ms between
        // requests ends the wait early.
        int seen;
        do {
            seen = server.served().size();
            Thread.sleep(300);
        } while (server.served().size() != seen);
        // Tiles fetched on background threads reach the map through the main looper, so it is run
        // once the fetching is over.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A one-element array lets the lambda store the bitmap; it stays null if the callback has not
     * run by the time the looper is idle.
     */
    private Bitmap snapshot(MapCanvas canvas) throws Exception {
        Bitmap[] shot = new Bitmap[1];
        // Java lambdas for Kotlin function types must return kotlin.Unit.INSTANCE; the second
        // lambda receives the finished bitmap.
        canvas.snapshot(File.createTempFile("map", ".jpg"), () -> kotlin.Unit.INSTANCE, b -> {
            shot[0] = b;
            return kotlin.Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
        return shot[0];
    }

    private void tap(ScreenPoint p) {
        long t = SystemClock.uptimeMillis();
        // Sent to the map view itself rather than the box, so a view added on top, such as the
        // drone overlay, cannot take the touch; the up event follows 50 ms later at the same
        // point, which makes a tap.
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) p.x, (float) p.y, 0));
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) p.x, (float) p.y, 0));
    }

    @Test
    public void mapCentredOnAFieldDrawsTilesFromTheServerAndKeepsThemOnDisk() throws Exception {
        MapCanvas canvas = open(1);
        assertTrue(ready);
        canvas.moveCamera(FIELD.lat, FIELD.lng, 16f);
        // The camera has moved by the time moveCamera returns, with no animation to wait for.
        assertEquals(FIELD.lat, canvas.getCenter().lat, 1e-9);
        // 512 px at zoom 16 are two tiles across, so the view touches 2 to 3 tiles each way.
        CoordTransform.TileIndex centre = CoordTransform.tileIndexOf(FIELD, 16);
        settle();
        // Served paths have no extension, while the cache adds .tile to the same z/x/y path.
        assertTrue(server.served().contains("16/" + centre.x + "/" + centre.y));
        File cached = new File(activity.getExternalCacheDir(), "16/" + centre.x + "/" + centre.y + ".tile");
        assertTrue(cached.exists());

        // The centre of the screenshot is the placeholder tile under the field.
        byte[] png = java.nio.file.Files.readAllBytes(cached.toPath());
        Bitmap tile = BitmapFactory.decodeByteArray(png, 0, png.length);
        // OR-ing in 0xff000000 makes the alpha byte opaque, so only the colour channels of the
        // screenshot pixel are compared with the tile's.
        assertEquals(tile.getPixel(128, 128), snapshot(canvas).getPixel(256, 256) | 0xff000000);

        // Another map of the same place reads the tiles from the disk cache, not the server.
        int fetched = server.served().size();
        // Emptying the box makes the second canvas's map view child 0 again.
        box.removeAllViews();
        MapCanvas again = open(1);
        again.moveCamera(FIELD.lat, FIELD.lng, 16f);
        settle();
        assertEquals(fetched, server.served().size());
        assertEquals(tile.getPixel(128, 128), snapshot(again).getPixel(256, 256) | 0xff000000);
    }

    @Test
    public void aboveTheNativeZoomTilesAreCutFromTheirAncestor() throws Exception {
        // Tianditu serves up to zoom 18; at 20 each tile is a quarter of a quarter of a zoom 18 tile.
        MapCanvas canvas = open(0);
        canvas.moveCamera(FIELD.lat, FIELD.lng, 20f);
        settle();
        CoordTransform.TileIndex ancestor = CoordTransform.tileIndexOf(FIELD, 18);
        for (String tile : server.served()) assertFalse(tile, tile.startsWith("19/") || tile.startsWith("20/"));
        // A zoom 20 tile (x, y) lies in zoom 18 tile (x >> 2, y >> 2): tile 861 at zoom 20 is
        // inside tile 215 at zoom 18.
        assertTrue(server.served().contains("18/" + ancestor.x + "/" + ancestor.y));
        assertTrue(new File(activity.getExternalCacheDir(), "18/" + ancestor.x + "/" + ancestor.y + ".tile").exists());
        // Tiles cut from an ancestor are not written to the cache, so no zoom 20 directory
        // appears.
        assertFalse(new File(activity.getExternalCacheDir(), "20").exists());
    }

    @Test
    public void fourZoomsAboveTheNativeZoomEverySubTileIsServed() throws Exception {
        // One zoom 16 tile splits into 16 x 16 sub-tiles at zoom 20, more than the cache's 64.
        CachedTileProvider provider = new CachedTileProvider(activity, 256, 256, 16) {
            @Override
            public java.util.List<java.net.URL> getTileUrls(int x, int y, int z) throws java.net.MalformedURLException {
                return java.util.List.of(new java.net.URL(server.url() + "/" + z + "/" + x + "/" + y + ".png"));
            }
        };
        // Tile x 49, y 80 at zoom 20 lies in zoom 16 tile (49 >> 4, 80 >> 4) = (3, 5), as its
        // sub-tile in column 1, row 0.
        Tile tile = provider.getTile(3 * 16 + 1, 5 * 16, 20);
        assertNotSame(TileProvider.NO_TILE, tile);
        // A 256 px ancestor cut 16 ways across gives 16 px sub-tiles.
        assertEquals(16, tile.width);
    }

    @Test
    public void blockRouteAndPointsAreDrawnAndATapFindsThePointUnderIt() {
        MapCanvas canvas = open(1);
        canvas.moveCamera(FIELD.lat, FIELD.lng, 17f);
        List<LatLng2> block = Arrays.asList(new LatLng2(31.8200, 117.2265), new LatLng2(31.8212, 117.2265),
                new LatLng2(31.8212, 117.2280), new LatLng2(31.8200, 117.2280));
        // The block spans lat 31.8200 to 31.8212 and lng 117.2265 to 117.2280. FIELD (31.8206,
        // 117.2272) lies inside it, and lat 31.8230 lies north of it, outside.
        canvas.drawHighlight("block0", block, true);
        canvas.drawRoute("route", Arrays.asList(block.get(0), FIELD, block.get(2)));
        canvas.updateLabels(block);
        List<String> markers = new ArrayList<>();
        canvas.addMarkerListener(markers::add);

        assertEquals(Arrays.asList("block0"), canvas.getMarkerIdsAt(FIELD));
        assertTrue(canvas.getMarkerIdsAt(new LatLng2(31.8230, 117.2272)).isEmpty());

        // The label pin stands on its point: a tap just above the point hits it.
        ScreenPoint p = canvas.createPoint(block.get(2).lat, block.get(2).lng);
        tap(new ScreenPoint(p.x, p.y - 10));
        // The label of the point at index 2 carries the id ____2, and getIndexFromName reads the
        // index back from it.
        assertEquals(Arrays.asList("____2"), markers);
        assertEquals(2, canvas.getIndexFromName(markers.get(0)));

        // Fewer points remove the labels left over.
        canvas.updateLabels(block.subList(0, 2));
        tap(new ScreenPoint(p.x, p.y - 10));
        assertEquals(1, markers.size());
    }

    @Test
    public void aTapOnTheMapGivesTheCoordinateUnderIt() {
        MapCanvas canvas = open(1);
        canvas.moveCamera(FIELD.lat, FIELD.lng, 17f);
        List<LatLng2> taps = new ArrayList<>();
        canvas.addTapListener(taps::add);
        LatLng2 place = new LatLng2(31.8215, 117.2290);
        // createPoint and the tap listener convert in opposite directions, and the round trip must
        // land within 2 m.
        tap(canvas.createPoint(place.lat, place.lng));
        assertEquals(1, taps.size());
        // One pixel at zoom 17 is about a metre.
        assertEquals(0, CoordTransform.geodesicDistance(place.lat, place.lng, taps.get(0).lat, taps.get(0).lng), 2);
        // The centre of the 512 x 512 canvas maps back to the camera target within 1 m.
        tap(new ScreenPoint(256, 256));
        assertEquals(0, CoordTransform.geodesicDistance(FIELD.lat, FIELD.lng, taps.get(1).lat, taps.get(1).lng), 1);
    }

    @Test
    public void droneOverlayFollowsTheDronePosition() {
        MapCanvas canvas = open(1);
        canvas.moveCamera(FIELD.lat, FIELD.lng, 17f);
        DroneMapOverlay overlay = new DroneMapOverlay(activity);
        // Added after open, so the map view stays child 0.
        box.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        overlay.setMapCanvas(canvas);
        LatLng2 first = new LatLng2(31.8210, 117.2260), second = new LatLng2(31.8195, 117.2285);

        overlay.setDronePosition(first);
        Bitmap frame = draw(overlay);
        ScreenPoint a = canvas.createPoint(first.lat, first.lng), b = canvas.createPoint(second.lat, second.lng);
        // draw renders the overlay alone into a fresh transparent bitmap, so only the drone's
        // pixels are set: green at the drone and 0 elsewhere.
        assertEquals(Color.GREEN, frame.getPixel((int) a.x, (int) a.y));
        assertEquals(0, frame.getPixel((int) b.x, (int) b.y));

        overlay.setDronePosition(second);
        frame = draw(overlay);
        // The old spot is cleared when the drone moves, not drawn over.
        assertEquals(0, frame.getPixel((int) a.x, (int) a.y));
        assertEquals(Color.GREEN, frame.getPixel((int) b.x, (int) b.y));

        // When the map moves, the drone moves on the screen with its place.
        canvas.moveCamera(second.lat, second.lng, 17f);
        // The overlay projects through the canvas at draw time, so once the camera centres on the
        // drone's place, its mark sits at (256, 256).
        assertEquals(Color.GREEN, draw(overlay).getPixel(256, 256));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void visibleAreaIsDownloadedForOfflineUseAndCounted() throws Exception {
        MapCanvas canvas = open(1);
        canvas.moveCamera(FIELD.lat, FIELD.lng, 19f);
        settle();
        MapCanvas.VisibleBounds area = canvas.getVisibleBounds();
        long count = OfflineTileDownloader.companion.countTiles(area);
        // 512 px at zoom 19 are 4 tiles at zoom 20 across: 4 to 5 each way there, fewer below.
        assertTrue("count " + count, count >= 16 + 4 + 11 && count < 100);

        // Served count before the download; the difference afterwards must equal the tile count,
        // one request per tile.
        int before = server.served().size();
        // Progress messages come from the downloader, and a blocking queue hands them to the test
        // thread.
        BlockingQueue<String> progress = new LinkedBlockingQueue<>();
        new OfflineTileDownloader(activity).startDownload(area, message -> {
            progress.add(message);
            return kotlin.Unit.INSTANCE;
        });
        List<String> messages = new ArrayList<>();
        String message;
        while (!(message = progress.poll(20, TimeUnit.SECONDS)).isEmpty()) messages.add(message);
        // Messages are read until an empty one arrives, and a null from poll after 20 s of silence
        // fails the loop. The last message before the empty one reads count/count, such as 31/31.
        assertEquals(count + "/" + count, messages.get(messages.size() - 1));
        assertEquals(count, server.served().size() - before);
        File offline = activity.getExternalFilesDir("offline");
        // The area is taken with the China shift, some 500 m off the field's place on the map.
        CoordTransform.TileIndex centre = CoordTransform.tileIndexOf(CoordTransform.shiftToChina(FIELD.lat, FIELD.lng), 20);
        // The file is .webp under z/x/y and sits at the shifted centre, not at the field's own
        // tile.
        assertTrue(new File(offline, "20/" + centre.x + "/" + centre.y + ".webp").exists());
        // Exactly one file per counted tile, with nothing else written there.
        assertEquals(count, countFiles(offline));
    }

    private static long countFiles(File dir) {
        long n = 0;
        // Counts files at every depth; a directory adds only what it holds.
        for (File f : dir.listFiles()) n += f.isDirectory() ? countFiles(f) : 1;
        return n;
    }

    @Test
    public void visibleBoundsGetTheChinaShiftInsideChinaOnly() {
        MapCanvas canvas = open(1);
        canvas.moveCamera(FIELD.lat, FIELD.lng, 15f);
        MapCanvas.VisibleBounds shifted = canvas.getVisibleBounds();
        // The map's own corners, from projecting screen points (0, 0) and (512, 512).
        LatLng nw = mapView().getMap().getProjection().fromScreenLocation(new Point(0, 0));
        LatLng se = mapView().getMap().getProjection().fromScreenLocation(new Point(512, 512));
        LatLng2 nwShifted = CoordTransform.shiftToChina(nw.latitude, nw.longitude);
        // Each bound is the matching corner passed through shiftToChina: max lat and min lng come
        // from the north-west corner, and min lat comes from the south-east.
        assertEquals(nwShifted.lat, shifted.getMaxLat(), 1e-9);
        assertEquals(nwShifted.lng, shifted.getMinLng(), 1e-9);
        assertEquals(CoordTransform.shiftToChina(se.latitude, se.longitude).lat, shifted.getMinLat(), 1e-9);
        // A difference of more than 1e-4 degrees shows the shift was applied, not just rounding.
        assertNotEquals(nw.latitude, shifted.getMaxLat(), 1e-4);

        // A field in France keeps the corners as the map shows them.
        canvas.moveCamera(47.0, 2.0, 15f);
        nw = mapView().getMap().getProjection().fromScreenLocation(new Point(0, 0));
        // Outside China the bounds equal the projected corners to within 1e-12.
        assertEquals(nw.latitude, canvas.getVisibleBounds().getMaxLat(), 1e-12);
        assertEquals(nw.longitude, canvas.getVisibleBounds().getMinLng(), 1e-12);
    }

    private static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Under Robolectric the elapsed clock moves with the main looper's clock, so a fix made
        // after idleFor carries a later elapsed time than the one before.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void phoneFixesArePublishedAndOnlyTheFirstCentresTheMap() {
        // The permission and the enabled provider are in place before open creates the canvas with
        // location on.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = activity.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MapCanvas canvas = open(1, true);

        shadowOf(locations).simulateLocation(fix(FIELD.lat, FIELD.lng));
        shadowOf(Looper.getMainLooper()).idle();
        // The state live data carries the latest fix, here its longitude.
        assertEquals(FIELD.lng, canvas.getStateLiveData().getValue().lng, 1e-9);
        // The first fix also moves the camera onto it.
        assertEquals(FIELD.lat, canvas.getCenter().lat, 1e-9);

        // Fixes come every 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        shadowOf(locations).simulateLocation(fix(31.9, 117.3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.9, canvas.getStateLiveData().getValue().lat, 1e-9);
        // The second fix updates the state but leaves the camera where the first fix put it.
        assertEquals(FIELD.lat, canvas.getCenter().lat, 1e-9);

        // A fix at 0, 0 is no fix.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        shadowOf(locations).simulateLocation(fix(0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The state still holds the previous fix's 31.9.
        assertEquals(31.9, canvas.getStateLiveData().getValue().lat, 1e-9);
    }
}

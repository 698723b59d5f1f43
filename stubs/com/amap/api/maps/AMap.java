/* Stand-in for the AMap SDK (see model/LatLng). */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Overlay;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The map behind a MapView: the camera, the overlays added to it, the listeners, and the base
 * tiles, which it asks of the tile provider on a worker thread for the visible area and keeps in
 * memory. Camera moves are applied at once, without animation.
 */
public final class AMap {
    static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    final List<Overlay> overlays = new ArrayList<>();
    private OnCameraChangeListener cameraListener;
    private OnMapLoadedListener loadedListener;
    private OnMapClickListener clickListener;
    private OnMapLongClickListener longClickListener;
    private OnMarkerClickListener markerListener;
    private LocationSource locationSource;
    /**
     * The style is only stored: nothing here reads it, so its interval and location type have no
     * effect, whereas the AMap SDK applies them to its my-location layer.
     */
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    Location myLocation;
    private TileOverlayOptions tiles;
    private final Map<String, Bitmap> tileCache = new LinkedHashMap<>(16, 0.75f, true);
    private final Set<String> pending = new HashSet<>();
    private ExecutorService tileLoader;
    boolean loaded;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void setLocationSource(LocationSource source) {
        this.locationSource = source;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(location -> {
                myLocation = location;
                view.invalidate();
            });
        } else {
            locationSource.deactivate();
            myLocation = null;
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener l) {
        cameraListener = l;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener l) {
        loadedListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        clickListener = l;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener l) {
        longClickListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerListener = l;
    }

    /**
     * Only one tile overlay is kept here: a new one replaces the last and empties the tile cache,
     * whereas the AMap SDK stacks each added overlay and returns a TileOverlay for it.
     */
    public void addTileOverlay(TileOverlayOptions options) {
        tiles = options;
        tileCache.clear();
        loadTiles();
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options));
    }

    private <T extends Overlay> T add(T overlay) {
        overlays.add(overlay);
        overlay.onChange = () -> {
            if (overlay.removed) overlays.remove(overlay);
            view.invalidate();
        };
        view.invalidate();
        return overlay;
    }

    public void animateCamera(CameraUpdate update) {
        LatLng target = camera.target;
        float zoom = camera.zoom;
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            target = new LatLng((b.northeast.latitude + b.southwest.latitude) / 2, (b.northeast.longitude + b.southwest.longitude) / 2);
            double w = view.getWidth() - 2.0 * update.padding, h = view.getHeight() - 2.0 * update.padding;
            double dx = Projection.worldX(b.northeast.longitude, 0) - Projection.worldX(b.southwest.longitude, 0);
            double dy = Projection.worldY(b.southwest.latitude, 0) - Projection.worldY(b.northeast.latitude, 0);
            // A view that is not laid out yet keeps the zoom and only centres the box.
            if (w > 0 && h > 0) {
                zoom = dx == 0 && dy == 0 ? MAX_ZOOM : (float) (Math.log(Math.min(w / dx, h / dy)) / Math.log(2));
            }
        } else {
            target = update.target;
            if (update.zoom != null) zoom = update.zoom;
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.tilt, camera.bearing);
        // Each move reports exactly one onCameraChange and one onCameraChangeFinish, both with the
        // final position, whereas the AMap SDK calls onCameraChange repeatedly while the camera is
        // moving.
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
        loadTiles();
        view.invalidate();
    }

    /** The screenshot is the view drawn into a bitmap, handed over on the main thread. */
    public void getMapScreenShot(OnMapScreenShotListener l) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        main.post(() -> l.onMapScreenShot(bitmap));
    }

    void onLoaded() {
        loaded = true;
        loadTiles();
        if (loadedListener != null) loadedListener.onMapLoaded();
    }

    /** The tiles' zoom: the camera's, rounded, within what the map shows. */
    int tileZoom() {
        return Math.round(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)));
    }

    /** The visible tiles at zoom z, as {x0, y0, x1, y1}. */
    int[] visibleTiles(int z) {
        double scale = Math.pow(2, z - camera.zoom);
        double cx = Projection.worldX(camera.target.longitude, z), cy = Projection.worldY(camera.target.latitude, z);
        double hw = view.getWidth() / 2.0 * scale, hh = view.getHeight() / 2.0 * scale;
        int max = (1 << z) - 1;
        return new int[]{clamp((int) Math.floor((cx - hw) / 256), max), clamp((int) Math.floor((cy - hh) / 256), max),
                clamp((int) Math.floor((cx + hw - 1e-6) / 256), max), clamp((int) Math.floor((cy + hh - 1e-6) / 256), max)};
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(max, v));
    }

    Bitmap cachedTile(int z, int x, int y) {
        return tileCache.get(z + "/" + x + "/" + y);
    }

    /** Asks the provider for each visible tile not yet in memory, one request at a time. */
    void loadTiles() {
        if (tiles == null || tiles.tileProvider == null || !loaded) return;
        if (tileLoader == null) {
            tileLoader = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "amap-tiles");
                t.setDaemon(true);
                return t;
            });
        }
        TileProvider provider = tiles.tileProvider;
        int z = tileZoom();
        int[] r = visibleTiles(z);
        for (int y = r[1]; y <= r[3]; y++) {
            for (int x = r[0]; x <= r[2]; x++) {
                String key = z + "/" + x + "/" + y;
                if (tileCache.containsKey(key) || !pending.add(key)) continue;
                int tx = x, ty = y;
                tileLoader.execute(() -> {
                    Bitmap bitmap = null;
                    try {
                        Tile tile = provider.getTile(tx, ty, z);
                        if (tile != null && tile.data != null) bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bitmap loadedTile = bitmap;
                    main.post(() -> {
                        pending.remove(key);
                        if (loadedTile == null) return;
                        if (!tiles.memoryCacheEnabled) tileCache.clear();
                        tileCache.put(key, loadedTile);
                        // About 256 KB a tile; the oldest tiles go first.
                        int keep = Math.max(16, tiles.memCacheSize / 256);
                        while (tileCache.size() > keep) tileCache.remove(tileCache.keySet().iterator().next());
                        view.invalidate();
                    });
                });
            }
        }
    }

    /** A tap at a screen point: the topmost marker under it, else the map at that place. */
    void tap(float x, float y, boolean longPress) {
        if (!longPress && markerListener != null) {
            Marker hit = null;
            for (Overlay o : overlays) {
                if (o instanceof Marker && view.iconRect((Marker) o).contains(Math.round(x), Math.round(y))
                        && (hit == null || o.zIndex >= hit.zIndex)) {
                    hit = (Marker) o;
                }
            }
            if (hit != null && markerListener.onMarkerClick(hit)) return;
        }
        LatLng place = getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y)));
        if (longPress) {
            if (longClickListener != null) longClickListener.onMapLongClick(place);
        } else if (clickListener != null) {
            clickListener.onMapClick(place);
        }
    }

    void restoreCamera(CameraPosition saved) {
        camera = saved;
    }

    void destroy() {
        setMyLocationEnabled(false);
        if (tileLoader != null) tileLoader.shutdownNow();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }
}

/*
 * Renders named overlays on an AMap view placed inside a container layout: polygons, polygons with
 * holes, polylines, icon markers and letter labels. It reports taps, long presses, marker clicks
 * and camera changes back through the MapCanvas base class. Each overlay is stored in the base
 * class's attributes map under its name, so drawing again with that name updates the stored object
 * when its type matches, and removeLabel or clearOverlays take it off the map. Shape bounds kept
 * in shapeBounds let fitAll and fitLayers frame the camera, and iconCache shares marker icons. The
 * host must forward onResume, onPause, onDestroy and saveState to the embedded map view.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BaseHoleOptions;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonHoleOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.TileProvider;

import app.geo.CoordTransform;
import geom.primitive.ScreenPoint;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapOverlayController extends MapCanvas
        implements AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnCameraChangeListener, AMap.OnMapLongClickListener {
    /**
     * Built with the container and this controller, but handed to the map only when the
     * constructor's withLoc is true.
     */
    private final MapLocationSource locationSource;
    private final MapView mapView;
    private final AMap amap;
    /**
     * Read by tileProvider: 0 picks the first tile provider, any other value the second.
     */
    private final int mapType;
    /**
     * Name to bounds of the latest points drawn for each polygon or polyline; read by fitAll and
     * fitLayers, dropped by removeLabel and clearOverlays.
     */
    private final Map<String, LatLngBounds> shapeBounds;
    /**
     * Keys are a resource id from drawCircle or letter + ":" + line flag from drawLabel (letter A
     * with flag 1 gives "A:1"), so the two kinds of key cannot collide; emptied only by
     * clearOverlays.
     */
    private final Map<String, BitmapDescriptor> iconCache;

    /**
     * Called from the map-loaded listener set in the constructor; forwards the event to the base
     * class's ready listener.
     */
    private static final void onMapLoaded(MapOverlayController mapOverlayController) {
        Intrinsics.checkNotNullParameter(mapOverlayController, "this$0");
        mapOverlayController.getReadyListener().onReady();
    }

    /**
     * Order matters: mapType is set before tileProvider reads it at the end, base state is
     * restored from bundle, and the map view is attached and given onCreate(bundle) before any
     * settings or listeners are applied. saveState later writes both base and map view state into
     * such a bundle.
     */
    public MapOverlayController(FrameLayout container, MapCanvasListener l, boolean withLoc, int tile, Bundle bundle) {
        super(container.getContext(), l);
        this.mapType = tile;
        this.locationSource = new MapLocationSource(container, this);
        Context context2 = getContext();
        this.mapView = new MapView(context2);
        this.amap = this.mapView.getMap();
        this.shapeBounds = new LinkedHashMap();
        this.iconCache = new LinkedHashMap();
        super.restoreState(bundle);
        // -1 is MATCH_PARENT in both directions, so the map fills the container.
        this.mapView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        container.addView(this.mapView);
        this.mapView.onCreate(bundle);
        this.amap.getUiSettings().setZoomControlsEnabled(false);
        this.amap.getUiSettings().setZoomControlsEnabled(false);
        // Without withLoc no location source is set and my-location stays off; with it, fixes are
        // requested every 10000 ms.
        if (withLoc) {
            this.amap.setLocationSource(this.locationSource);
            this.amap.setMyLocationStyle(new MyLocationStyle().interval(10000L).myLocationType(5));
            this.amap.setMyLocationEnabled(true);
        }
        this.amap.setOnCameraChangeListener(this);
        this.amap.setOnMapLoadedListener(() -> onMapLoaded(this));
        this.amap.setOnMapClickListener(this);
        this.amap.setOnMapLongClickListener(this);
        this.amap.setOnMarkerClickListener(this);
        // The tile overlay is drawn over the base map and keeps fetched tiles in a memory cache.
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        tileOverlayOptions.tileProvider(tileProvider(container.getContext()));
        this.amap.addTileOverlay(tileOverlayOptions.memoryCacheEnabled(true).memCacheSize(100000));
    }

    /** The tiles of this canvas's map type: 0 selects the first tile provider, any other value the second. */
    protected TileProvider tileProvider(Context context) {
        if (getMapType() == 0) {
            return new TiandituTileProvider(context);
        } else {
            return new GoogleTileProvider(context);
        }
    }

    public final int getMapType() {
        return this.mapType;
    }

    /**
     * Static bridge to the private getCachedIcon, used by the icon suppliers built in drawCircle
     * and drawLabel.
     */
    public static final BitmapDescriptor cachedIconOf(MapOverlayController mapOverlayController, String key, Function0<BitmapDescriptor> f2) {
        return mapOverlayController.getCachedIcon(key, f2);
    }

    /**
     * Public static entry to the private applyLocation for callers outside this class.
     */
    public static final void moveToPoint(MapOverlayController mapOverlayController, CoordTransform.LatLng2 point) {
        mapOverlayController.applyLocation(point);
    }

    private final LatLngBounds boundsOf(List<LatLng> list) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng include : list) {
            builder.include(include);
        }
        LatLngBounds build = builder.build();
        Intrinsics.checkNotNullExpressionValue(build, "builder.build()");
        return build;
    }

    /**
     * Paths keep their order, so index 0 stays the outline in drawPolylines.
     */
    private final List<List<LatLng>> toLatLngLists(List<? extends List<? extends CoordTransform.LatLng2>> list) {
        ArrayList arrayList = new ArrayList();
        for (List<? extends CoordTransform.LatLng2> it : list) {
            arrayList.add(toLatLngList(it));
        }
        return arrayList;
    }

    private final LatLng toLatLng(double d2, double d3) {
        return new LatLng(d2, d3);
    }

    private final List<LatLng> toLatLngList(List<? extends CoordTransform.LatLng2> list) {
        ArrayList arrayList = new ArrayList();
        for (CoordTransform.LatLng2 it : list) {
            arrayList.add(toLatLng(it.lat, it.lng));
        }
        return arrayList;
    }

    /**
     * Creates or updates the marker named str. A new marker gets the supplied icon, z-index i and
     * str as its object, which onMarkerClick reports back; num picks the anchor, centered for
     * Colors.getNone(), bottom center for Colors.getHiResMode(), library default otherwise. An
     * existing marker only moves and takes z-index i, and its icon is rebuilt only when z is true.
     */
    private final void placeMarker(String str, double d2, double d3, int i, Integer num, boolean z, Function0<BitmapDescriptor> function0) {
        Object obj = getAttributes().get(str);
        LatLng latLng = toLatLng(d2, d3);
        if (obj == null || !(obj instanceof Marker)) {
            MarkerOptions draggable = new MarkerOptions().position(latLng).icon(function0.invoke()).zIndex((float) i).draggable(false);
            if (num != null) {
                int intValue = num.intValue();
                Colors colors = Colors.INSTANCE;
                if (intValue == colors.getNone()) {
                    draggable.anchor(0.5f, 0.5f);
                } else if (intValue == colors.getHiResMode()) {
                    draggable.anchor(0.5f, 1.0f);
                }
            }
            AMap aMap = this.amap;
            Marker addMarker = aMap.addMarker(draggable);
            addMarker.setObject(str);
            Map<String, Object> attributes = getAttributes();
            Intrinsics.checkNotNullExpressionValue(addMarker, "mark");
            attributes.put(str, addMarker);
            return;
        }
        Marker marker = (Marker) obj;
        marker.setPosition(latLng);
        marker.setZIndex((float) i);
        if (z) {
            marker.setIcon(function0.invoke());
        }
    }

    /**
     * On a miss function0 runs once and its result is stored, so later calls with the same key
     * skip the supplier until clearOverlays empties the cache.
     */
    private final BitmapDescriptor getCachedIcon(String str, Function0<BitmapDescriptor> function0) {
        BitmapDescriptor bitmapDescriptor = this.iconCache.get(str);
        if (bitmapDescriptor != null) {
            return bitmapDescriptor;
        }
        BitmapDescriptor invoke = function0.invoke();
        this.iconCache.put(str, invoke);
        return invoke;
    }

    /**
     * Fixes within 0.001 degrees of (0, 0) on both axes are dropped: (0.0004, -0.0002) is ignored,
     * (0.0004, 0.5) passes. The first fix while hidden recenters at zoom 15 unless noMove is set;
     * setting noMove stops later fixes from recentering. Every accepted fix is published to the
     * state live data.
     */
    private final void applyLocation(CoordTransform.LatLng2 latLng2) {
        // ignore fixes at (0, 0)
        if (Math.abs(latLng2.lat) < 0.001d && Math.abs(latLng2.lng) < 0.001d) {
            return;
        }
        if (!isVisible()) {
            if (!isNoMove()) {
                moveCamera(latLng2.lat, latLng2.lng, 15.0f);
                setNoMove(true);
            }
            setVisible(true);
        }
        getStateLiveData().setValue(latLng2);
    }

    @Override
    public void snapshot(File file, Function0<Unit> complete, Function1<? super Bitmap, Unit> cb) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(complete, "complete");
        // The bitmap arrives later in ScreenshotCallback, which saves it to file through this
        // controller before running complete.
        this.amap.getMapScreenShot(new ScreenshotCallback(complete, cb, this, file));
    }

    @Override
    public ScreenPoint createPoint(double d2, double d3) {
        // Pixel position under the current camera, so it changes whenever the camera moves.
        Point screenLocation = this.amap.getProjection().toScreenLocation(toLatLng(d2, d3));
        return new ScreenPoint(screenLocation.x, screenLocation.y);
    }

    @Override
    public CoordTransform.LatLng2 getCenter() {
        LatLng latLng = this.amap.getCameraPosition().target;
        return new CoordTransform.LatLng2(latLng.latitude, latLng.longitude);
    }

    /**
     * Fewer than 3 points cannot enclose an area, so the named overlay is removed instead: a
     * 2-point block deletes an earlier triangle. An existing Polygon gets only new points and
     * stroke width; its colors and z-index stay as first drawn.
     */
    @Override
    protected void drawPolygon(String str, List<? extends CoordTransform.LatLng2> block, int fc, float fw, int aw, int ap) {
        Intrinsics.checkNotNullParameter(str, "name");
        Intrinsics.checkNotNullParameter(block, "block");
        if (block.size() < 3) {
            removeLabel(str);
            return;
        }
        List<LatLng> pts = toLatLngList(block);
        Object object = getAttributes().get(str);
        if (object == null || !(object instanceof Polygon)) {
            PolygonOptions addAll = new PolygonOptions().strokeWidth(fw).strokeColor(fc).fillColor(aw).addAll(pts);
            Map<String, Object> attributes = getAttributes();
            Polygon addPolygon = this.amap.addPolygon(addAll.zIndex((float) ap));
            Intrinsics.checkNotNullExpressionValue(addPolygon, "amap.addPolygon(options)");
            attributes.put(str, addPolygon);
        } else {
            Polygon polygon = (Polygon) object;
            polygon.setPoints(pts);
            polygon.setStrokeWidth(fw);
        }
        // The bounds are refreshed on every draw so that framing in fitAll and fitLayers
        // follows the latest points.
        this.shapeBounds.put(str, boundsOf(pts));
    }

    /**
     * Draws one polygon with holes: the first path is the outline and each later path a hole, so
     * three paths give an outline and two holes. block must hold at least one path because
     * paths.get(0) is read unconditionally. On update stroke, fill and z-index stay as first
     * drawn, and bounds come from the outline alone.
     */
    @Override
    protected void drawPolylines(String str, List<? extends List<? extends CoordTransform.LatLng2>> block, int fc, float fw, int aw, int ap) {
        Intrinsics.checkNotNullParameter(str, "name");
        Intrinsics.checkNotNullParameter(block, "block");
        List<List<LatLng>> paths = toLatLngLists(block);
        Object object = getAttributes().get(str);
        // Rebuilt on every call for both branches.
        List<BaseHoleOptions> toBe = new ArrayList<>();
        if (object == null || !(object instanceof Polygon)) {
            // the first path is the outline, the rest are holes
            int ix = 0;
            for (List<LatLng> latLngs : paths) {
                int i = ix + 1;
                if (ix > 0) {
                    PolygonHoleOptions opt = new PolygonHoleOptions().addAll(latLngs);
                    Intrinsics.checkNotNullExpressionValue(opt, "opt");
                    toBe.add(opt);
                }
                ix = i;
            }
            PolygonOptions options = new PolygonOptions().strokeWidth(fw).strokeColor(fc).fillColor(aw).addAll(paths.get(0)).addHoles(toBe).zIndex((float) ap);
            Map<String, Object> attributes = getAttributes();
            Polygon addPolygon = this.amap.addPolygon(options);
            Intrinsics.checkNotNullExpressionValue(addPolygon, "amap.addPolygon(options)");
            attributes.put(str, addPolygon);
        } else {
            int ix2 = 0;
            for (List<LatLng> latLngs2 : paths) {
                int i2 = ix2 + 1;
                if (ix2 == 0) {
                    ((Polygon) object).setPoints(latLngs2);
                } else {
                    PolygonHoleOptions opt2 = new PolygonHoleOptions().addAll(latLngs2);
                    Intrinsics.checkNotNullExpressionValue(opt2, "opt");
                    toBe.add(opt2);
                }
                ix2 = i2;
            }
            ((Polygon) object).setHoleOptions(toBe);
        }
        this.shapeBounds.put(str, boundsOf(paths.get(0)));
    }

    /**
     * Fewer than 2 points removes the line. With loop true the first point is appended to close
     * the ring: A, B, C becomes A, B, C, A. An existing Polyline gets only new points; width,
     * color and z-index stay as created.
     */
    @Override
    protected void drawPolyline(String str, List<? extends CoordTransform.LatLng2> pts, int fc, float fw, int ap, boolean loop) {
        Intrinsics.checkNotNullParameter(str, "name");
        Intrinsics.checkNotNullParameter(pts, "pts");
        if (pts.size() < 2) {
            removeLabel(str);
            return;
        }
        List list = toLatLngList(pts);
        if (loop) {
            list.add(list.get(0));
        }
        Object object = getAttributes().get(str);
        if (object == null || !(object instanceof Polyline)) {
            PolylineOptions addAll = new PolylineOptions().zIndex((float) ap).width(fw).color(fc).addAll(list);
            Map<String, Object> attributes = getAttributes();
            Polyline addPolyline = this.amap.addPolyline(addAll);
            Intrinsics.checkNotNullExpressionValue(addPolyline, "amap.addPolyline(options)");
            attributes.put(str, addPolyline);
        } else {
            ((Polyline) object).setPoints(list);
        }
        this.shapeBounds.put(str, boundsOf(list));
    }

    @Override
    public void setLayerVisible(String str, boolean visible) {
        Intrinsics.checkNotNullParameter(str, "name");
        Object object = getAttributes().get(str);
        if (object instanceof Polygon) {
            Polygon polygon = (Polygon) object;
            Colors noColor = Colors.INSTANCE;
            polygon.setFillColor(visible ? noColor.getOrange() : 2135653887);
            polygon.setStrokeColor(visible ? noColor.getRed() : -1);
            polygon.setZIndex(!visible ? 10.0f : 20.0f);
        } else if (object instanceof Circle) {
            Circle circle = (Circle) object;
            Colors noColor2 = Colors.INSTANCE;
            circle.setFillColor(visible ? noColor2.getOrange() : 2135653887);
            circle.setStrokeColor(visible ? noColor2.getRed() : -1);
            circle.setZIndex(!visible ? 10.0f : 20.0f);
        }
    }

    @Override
    public void clearMap() {
        UiSettings uiSettings = this.amap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
    }

    @Override
    public float getZoomLevel() {
        return this.amap.getCameraPosition().bearing;
    }

    @Override
    public List<String> getMarkerIdsAt(CoordTransform.LatLng2 pt) {
        Object object;
        Intrinsics.checkNotNullParameter(pt, "pt");
        ArrayList arrayList = new ArrayList();
        LatLng latLng = toLatLng(pt.lat, pt.lng);
        for (Map.Entry<String, Object> entry : getAttributes().entrySet()) {
            String component1 = entry.getKey();
            Object component2 = entry.getValue();
            if (component2 instanceof Polygon) {
                object = Boolean.valueOf(((Polygon) component2).contains(latLng));
            } else {
                object = component2 instanceof Circle ? Boolean.valueOf(((Circle) component2).contains(latLng)) : false;
            }
            if (Intrinsics.areEqual(object, (Object) true)) {
                arrayList.add(component1);
            }
        }
        return arrayList;
    }

    @Override
    public void addMarker(String str, String letter, int color, boolean highlight) {
        Intrinsics.checkNotNullParameter(str, "name");
        Intrinsics.checkNotNullParameter(letter, "letter");
        Object object = getAttributes().get(str);
        if (object != null && (object instanceof Marker)) {
            Marker marker = (Marker) object;
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(letter, color)));
            marker.setZIndex((float) (highlight ? 210 : 200));
        }
    }

    @Override
    public void panTo(double d2, double d3) {
        setVisible(true);
        this.amap.animateCamera(CameraUpdateFactory.changeLatLng(toLatLng(d2, d3)));
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (position != null) {
            notifyZoom(position.bearing);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        if (position != null) {
            notifyZoom(position.bearing);
        }
    }

    @Override
    public void onMapClick(LatLng pt) {
        if (pt != null) {
            notifyTap(new CoordTransform.LatLng2(pt.latitude, pt.longitude));
        }
    }

    @Override
    public void onMapLongClick(LatLng pt) {
        if (pt != null) {
            notifyLongPress(new CoordTransform.LatLng2(pt.latitude, pt.longitude));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        String str;
        // markers whose id contains "--" are not reported
        if (marker != null && (str = (String) marker.getObject()) != null && !StringsKt.contains(str, "--", false)) {
            notifyMarker(str);
        }
        return true;
    }

    @Override
    public void moveCamera(double d2, double d3, float f2) {
        setVisible(true);
        this.amap.animateCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(d2, d3), f2));
    }

    @Override
    public void drawCircle(String str, double d2, double d3, int i, int i2) {
        Intrinsics.checkNotNullParameter(str, "name");
        placeMarker(str, d2, d3, i2, Colors.INSTANCE.getNone(), true,
                () -> cachedIconOf(this, String.valueOf(i), new ResourceIconSupplier(i)));
    }

    @Override
    public void fitAll() {
        LatLngBounds.Builder onlinebuilder = new LatLngBounds.Builder();
        int c2 = 0;
        for (Map.Entry<String, Object> entry : getAttributes().entrySet()) {
            String component1 = entry.getKey();
            Object component2 = entry.getValue();
            LatLng latLng = null;
            if ((component2 instanceof Polygon) || (component2 instanceof Polyline) || (component2 instanceof Circle)) {
                c2++;
                LatLngBounds bd = this.shapeBounds.get(component1);
                if (bd != null) {
                    onlinebuilder.include(bd.northeast);
                    latLng = bd.southwest;
                }
            } else if (component2 instanceof Marker) {
                c2++;
                latLng = ((Marker) component2).getPosition();
            }
            if (latLng != null) {
                onlinebuilder.include(latLng);
            }
        }
        if (c2 > 0) {
            this.amap.animateCamera(CameraUpdateFactory.newLatLngBounds(onlinebuilder.build(), 50));
        }
    }

    @Override
    public void onDestroy() {
        this.mapView.onDestroy();
    }

    @Override
    public void onPause() {
        this.mapView.onPause();
    }

    @Override
    public void clearOverlays() {
        clearLabels();
        for (Map.Entry<String, Object> entry : getAttributes().entrySet()) {
            Object component2 = entry.getValue();
            if (component2 instanceof Polygon) {
                ((Polygon) component2).remove();
            } else if (component2 instanceof Polyline) {
                ((Polyline) component2).remove();
            } else if (component2 instanceof Circle) {
                ((Circle) component2).remove();
            } else if (component2 instanceof Marker) {
                ((Marker) component2).remove();
            }
        }
        getAttributes().clear();
        this.shapeBounds.clear();
        this.iconCache.clear();
    }

    @Override
    public void drawLabel(String name, double lat, double lng, String letter, int twoline) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(letter, "letter");
        placeMarker(name, lat, lng, 200, Colors.INSTANCE.getHiResMode(), false,
                () -> cachedIconOf(this, letter + ":" + twoline, new LetterIconSupplier(this, letter, twoline)));
    }

    @Override
    public VisibleBounds getVisibleBounds() {
        LatLng ourleft = this.amap.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng ourright = this.amap.getProjection().fromScreenLocation(new Point(this.mapView.getWidth(), this.mapView.getHeight()));
        CoordTransform.LatLng2 l2 = CoordTransform.shiftToChina(ourleft.latitude, ourleft.longitude);
        CoordTransform.LatLng2 r2 = CoordTransform.shiftToChina(ourright.latitude, ourright.longitude);
        return new VisibleBounds(l2.lat, r2.lng, r2.lat, l2.lng);
    }

    @Override
    public void onResume() {
        this.mapView.onResume();
    }

    @Override
    public void fitLayers(List<String> list) {
        Intrinsics.checkNotNullParameter(list, "names");
        LatLngBounds.Builder onlinebuilder = new LatLngBounds.Builder();
        int c2 = 0;
        for (String it : list) {
            Object object = getAttributes().get(it);
            if ((object instanceof Polygon) || (object instanceof Polyline) || (object instanceof Circle)) {
                c2++;
                LatLngBounds bb = this.shapeBounds.get(it);
                if (bb != null) {
                    onlinebuilder.include(bb.northeast);
                    onlinebuilder.include(bb.southwest);
                }
            }
        }
        if (c2 > 0) {
            this.amap.animateCamera(CameraUpdateFactory.newLatLngBounds(onlinebuilder.build(), 100));
        }
    }

    @Override
    public void saveState(Bundle out) {
        Intrinsics.checkNotNullParameter(out, "outState");
        super.saveState(out);
        this.mapView.onSaveInstanceState(out);
    }

    @Override
    public void removeLabel(String str) {
        Intrinsics.checkNotNullParameter(str, "name");
        Object object = getAttributes().get(str);
        if (object instanceof Polygon) {
            ((Polygon) object).remove();
        } else if (object instanceof Polyline) {
            ((Polyline) object).remove();
        } else if (object instanceof Circle) {
            ((Circle) object).remove();
        } else if (object instanceof Marker) {
            ((Marker) object).remove();
        }
        getAttributes().remove(str);
        this.shapeBounds.remove(str);
    }

    private static final class TiandituTileProvider extends CachedTileProvider {
        private final String apiKey = "YOUR_TIANDITU_KEY";
        // tile server subdomain, t0..t3
        private final int server = ((int) Math.floor(Math.random() * ((double) 4)));
        private final List<String> urlTemplates = CollectionsKt.listOf("http://t%d.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&tk=%s", "http://t%d.tianditu.gov.cn/cta_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cta&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&tk=%s");

        public TiandituTileProvider(Context ctx) {
            super(ctx, 256, 256, 18);
        }

        @Override
        public List<URL> getTileUrls(int x, int y, int z) throws MalformedURLException {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format(this.urlTemplates.get(0), Arrays.copyOf(new Object[]{Integer.valueOf(this.server), Integer.valueOf(z), Integer.valueOf(y), Integer.valueOf(x), this.apiKey}, 5));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            URL url0 = new URL(format);
            StringCompanionObject stringCompanionObject2 = StringCompanionObject.INSTANCE;
            String format2 = String.format(this.urlTemplates.get(1), Arrays.copyOf(new Object[]{Integer.valueOf(this.server), Integer.valueOf(z), Integer.valueOf(y), Integer.valueOf(x), this.apiKey}, 5));
            Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(format, *args)");
            return CollectionsKt.listOf(url0, new URL(format2));
        }
    }

    /**
     * Serves one URL per tile; its template takes x, y and z in that order, unlike the
     * row-before-column order of the first provider.
     */
    private static final class GoogleTileProvider extends CachedTileProvider {
        private final String urlTemplate = "http://mt%d.google.cn/vt/lyrs=y@198&hl=zh-CN&gl=cn&src=app&x=%d&y=%d&z=%d&s=";
        // tile server subdomain, mt0..mt3
        private final int server = ((int) Math.floor(Math.random() * ((double) 4)));

        public GoogleTileProvider(Context ctx) {
            super(ctx, 256, 256, 20);
        }

        @Override
        public List<URL> getTileUrls(int x, int y, int z) throws MalformedURLException {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format(this.urlTemplate, Arrays.copyOf(new Object[]{Integer.valueOf(this.server), Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(z)}, 4));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            URL url0 = new URL(format);
            return CollectionsKt.listOf(url0);
        }
    }
}

/*
 * Draws named fills, lines and letter or icon symbols on a map view, and moves the camera,
 * highlights blocks and hit-tests points for the MapCanvas base. The map given to do_ loads a
 * style chosen from styleUrl. onStyleLoaded then stores the map and style, creates one fill
 * manager, two line managers and one symbol manager, and replays actions queued while map was
 * still null. The draw methods go through runWhenStyleLoaded and keep each annotation under its
 * name in getAnnotations(); fills and lines also record their bounds in boundsByName for the zoom
 * methods. LocationListener2 feeds location fixes back into the map and into getMyLocation().
 */
package app.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.a0_2;
import com.mapbox.mapboxsdk.maps.g_2;
import com.mapbox.mapboxsdk.maps.h_2;
import com.mapbox.mapboxsdk.maps.n_2;
import com.mapbox.mapboxsdk.maps.x_2;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.RasterSource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import l8.c_2;
import l8.f_2;
import l8.j_2;
import l8.m_2;
import l8.ne;

import geo.Geo;
import geometry.Polygon;
import geometry.ScreenPoint;

public final class MapViewController extends MapCanvas implements n_2, h_2.g_2, h_2.h_3, h_2.ly_2, f_2 {
   static {
      new MapViewController.Companion();
   }

   /**
    * Created in the constructor and added to the container; the lifecycle overrides below forward
    * to it.
    */
   private final g_2 mapView;
   private final String styleUrl;
   /**
    * Null until onStyleLoaded runs; runWhenStyleLoaded and most public methods test it to decide
    * whether the map is ready.
    */
   private h_2 map;
   /**
    * Set together with map; addSymbol and updateMarkerIcon pass it to the image-id callbacks so
    * images can be registered on it.
    */
   private x_2 mapStyle;
   private final boolean trackLocation;
   /**
    * Created on the first enableLocationComponent call and reused after that; onDestroy removes
    * locationCallback from it.
    */
   private x7.l_2 locationEngine;
   /**
    * Kept in a field so the same instance that was registered can be passed when removing updates
    * in onDestroy.
    */
   private final MapViewController.LocationListener2 locationCallback;
   /**
    * Lines are split between lineManager and hlineManager by the type stored in each line's data;
    * drawLine and removeAnnotation both pick the manager from that value.
    */
   private c_2 lineManager;
   private c_2 hlineManager;
   private l8.ja_2 fillManager;
   private m_2 symbolManager;
   // Actions queued until the map style has loaded
   private final List<ua.c_2<? super h_2, ja.n_2>> pendingActions;
   private final a4.ly_2 gson;
   /**
    * Keyed by the same names as getAnnotations(); filled by the three draw methods, removed in
    * removeAnnotation and cleared in clearAll.
    */
   private final Map<String, LatLngBounds> boundsByName;

   /**
    * Order matters here: the base onCreate gets the saved state first, then mapView gets it before
    * import_(this) passes this controller on, and do_ later receives the map. The -1, -1 layout
    * params are MATCH_PARENT, so the map fills the container.
    */
   public MapViewController(FrameLayout container, MapCanvasListener l, boolean trackLocation, String style, Bundle savedInstanceState) {
      super(container.getContext(), l);
      this.trackLocation = trackLocation;
      this.styleUrl = style;
      this.locationCallback = new MapViewController.LocationListener2(this);
      this.mapView = new g_2(this.getContext());
      this.boundsByName = new LinkedHashMap<>();
      this.gson = new a4.ly_2();
      super.onCreate(savedInstanceState);
      this.mapView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      container.addView(this.mapView);
      this.mapView.finally_(savedInstanceState);
      this.mapView.import_(this);
      this.pendingActions = new ArrayList<>();
   }

   /**
    * Feeds every point into the builder to get the smallest box covering them. The draw methods
    * call it to record a shape's extent for the zoom methods.
    */
   private final LatLngBounds buildBounds(List<? extends LatLng> points) {
      LatLngBounds.o_2 builder = new LatLngBounds.o_2();
      for (LatLng point : points) {
         builder.if_(point);
      }

      return builder.do_();
   }

   /**
    * Starts from a streets base style and adds a raster source plus a raster layer that draws it
    * on top; 256 is the source tile size.
    */
   private final x_2.o_2 buildHighResStyle() {
      return new x_2.o_2().case_("mapbox://styles/mapbox/streets-v11")
            .break_(new RasterSource("hi-tile",
                  new com.mapbox.mapboxsdk.style.sources.v_2("", "http://tiles.example/tiles/{z}/{x}/{y}.png"), 256))
            .this_(new RasterLayer("hi-layer", "hi-tile"));
   }

   private final x_2.o_2 buildSatelliteStyle() {
      return new x_2.o_2().case_("mapbox://styles/mapbox/satellite-streets-v11");
   }

   /**
    * Registers a letter bitmap under id only when the style lacks one, so markers with the same id
    * share one image. For example, two markers with letter A both use icon-A, and createLetterIcon
    * runs once. The id is returned so it can be used directly as the icon image.
    */
   private final String addImageIfAbsent(x_2 style, String id, String letter, int imageSize) {
      if (style.this_(id) == null) {
         style.do_(id, this.createLetterIcon(letter, imageSize));
      }

      return id;
   }

   /**
    * Only the exact string hi-res selects the raster-overlay style; any other value, null
    * included, gives the satellite style.
    */
   private final x_2.o_2 buildStyle(String style) {
      return "hi-res".equals(style) ? this.buildHighResStyle() : this.buildSatelliteStyle();
   }

   /**
    * Empty rings are dropped because toLatLngs with closePath reads element 0, and each kept ring
    * is closed. For example, rings of 3, 0 and 4 points become two lists of 4 and 5 points.
    */
   private final List<List<LatLng>> toLatLngLists(List<? extends List<? extends Geo.LatLng2>> blocks) {
      List<List<LatLng>> ll = new ArrayList<>();
      for (List<? extends Geo.LatLng2> block : blocks) {
         if (!block.isEmpty()) {
            ll.add(this.toLatLngs(block, true));
         }
      }

      return ll;
   }

   /**
    * With closePath the first point is appended again, so 3 input points give 4 LatLngs;
    * isPointInside skips this closing point.
    */
   private final List<LatLng> toLatLngs(List<? extends Geo.LatLng2> points, boolean closePath) {
      List<LatLng> latLngs = new ArrayList<>();
      for (Geo.LatLng2 point : points) {
         latLngs.add(this.makeLatLng(point.lat, point.lng));
      }

      if (closePath) {
         latLngs.add(latLngs.get(0));
      }

      return latLngs;
   }

   /**
    * Updates the symbol already stored under name in place, or builds a new one. The name is
    * stored in the symbol's data so handleSymbolClick can report it later.
    */
   private final void addSymbol(String name, double lat, double lng, Float offset, int rotate, Integer anchor, boolean relative, ua.c_2<? super x_2, String> imgId) {
      this.runWhenStyleLoaded(it -> {
         Object existing = this.getAnnotations().get(name);
         LatLng point = this.makeLatLng(lat, lng);
         if (existing instanceof j_2) {
            j_2 symbol = (j_2) existing;
            symbol.super_(point);
            // A null offset leaves the current offset unchanged.
            if (offset != null) {
               symbol.final_(offset.floatValue());
            }

            symbol.throw_((float) rotate);
            // Only relative markers, which addIconMarker creates, get their image recomputed on
            // update; letter markers keep theirs, and updateMarkerIcon changes it instead.
            if (relative) {
               symbol.const_(imgId.invoke(this.mapStyle));
            }

            this.symbolManager.return_(symbol);
         } else {
            // A null anchor or any value other than the bottom anchor gives center.
            // addLetterMarker passes the bottom anchor, so its symbols get bottom.
            String iconAnchor = anchor == null || anchor.intValue() != MapType.INSTANCE.getBottomAnchor() ? "center" : "bottom";
            l8.n_2 options = new l8.n_2().goto_(point).try_(iconAnchor)
                  .case_(imgId.invoke(this.mapStyle)).for_(this.gson.finally_(name)).new_(false);
            if (offset != null) {
               options.else_(offset.floatValue());
            }

            // This already runs inside a loaded-style action, so map is set and this nested call
            // runs at once instead of being queued.
            this.runWhenStyleLoaded(readyMap -> {
               j_2 symbol = this.symbolManager.else_(options);
               symbol.throw_((float) rotate);
               this.symbolManager.return_(symbol);
               this.getAnnotations().put(name, symbol);
               return ja.n_2.do_;
            });
         }

         return ja.n_2.do_;
      });
   }

   /**
    * Turns on the map's location component with fixed settings and, once only, starts the location
    * engine with locationCallback on the main looper.
    */
   @SuppressLint("MissingPermission")
   private final void enableLocationComponent(h_2 map, x_2 style) {
      com.mapbox.mapboxsdk.location.b_2 locationComponent = map.import_();
      locationComponent.while_(com.mapbox.mapboxsdk.location.c_2.do_(this.mapView.getContext(), style).if_(false).do_());
      locationComponent.b(true);
      locationComponent.transient_(8);
      locationComponent.e(4);
      if (this.locationEngine == null) {
         this.locationEngine = com.mapbox.android.core.location.e_2.do_(this.mapView.getContext());
         x7.v_2 request = new x7.v_2.o_2(10000L).break_(1).else_(10.0F).this_(20000L).case_();
         this.locationEngine.try_(request, this.locationCallback, Looper.getMainLooper());
      }

   }

   /**
    * Queued actions wait until onStyleLoaded, the only place map is assigned, and then run in the
    * order they were added.
    */
   private final void runWhenStyleLoaded(ua.c_2<? super h_2, ja.n_2> action) {
      h_2 map = this.map;
      if (map == null) {
         this.pendingActions.add(action);
      } else {
         action.invoke(map);
      }

   }

   private final Geo.LatLng2 toPoint(double lat, double lng, boolean isSwiped) {
      return new Geo.LatLng2(lat, lng);
   }

   /**
    * Marks the camera as positioned before moving it, so LocationListener2 no longer recentres the
    * map on later fixes.
    */
   private final void animateCamera(com.mapbox.mapboxsdk.camera.l_2 cu) {
      this.runWhenStyleLoaded(it -> {
         this.setCameraPositioned(true);
         it.goto_(cu);
         return ja.n_2.do_;
      });
   }

   private final void onStyleLoaded(h_2 map, x_2 style) {
      this.map = map;
      this.mapStyle = style;

      // A RuntimeException from this setup is printed and skipped, so the managers below are still
      // created.
      try {
         new m8.l_2(this.mapView, map, style).case_();
      } catch (RuntimeException e) {
         e.printStackTrace();
      }

      map.r(21.0);
      if (this.trackLocation) {
         this.enableLocationComponent(map, style);
      }

      // The managers are created before the listener hears onMapReady and before queued actions
      // run, because those actions use them.
      this.fillManager = new l8.ja_2(this.mapView, map, style);
      this.lineManager = new c_2(this.mapView, map, style);
      this.lineManager.switch_("round");
      this.hlineManager = new c_2(this.mapView, map, style);
      this.hlineManager.switch_("round");
      this.symbolManager = new m_2(this.mapView, map, style);
      this.symbolManager.switch_(Boolean.TRUE);
      this.symbolManager.case_(this);
      map.if_(this);
      map.new_(this);
      map.try_(this);
      this.getListener().onMapReady();
      // Since map is now set, no new actions are queued while this loop runs, and clearing the
      // list afterwards keeps them from running twice.
      for (ua.c_2<? super h_2, ja.n_2> action : this.pendingActions) {
         action.invoke(map);
      }

      this.pendingActions.clear();
   }

   /**
    * Longitude (case_) is used as x and latitude (try_) as y, matching how LocationListener2 reads
    * them, so the polygon test works directly in degrees.
    */
   private final boolean isPointInside(LatLng pt, List<? extends LatLng> block) {
      List<ScreenPoint> polygon = new ArrayList<>();
      // The last vertex repeats the first one and is skipped
      for (int i = 0; i < block.size() - 1; i++) {
         polygon.add(new ScreenPoint(block.get(i).case_(), block.get(i).try_()));
      }

      return new Polygon(polygon).contains(new ScreenPoint(pt.case_(), pt.try_()));
   }

   private final LatLng makeLatLng(double lat, double lng) {
      return new LatLng(lat, lng);
   }

   /**
    * Does nothing before the map is ready, and complete is not called then. Otherwise the optional
    * returnBitmap sees the bitmap first, then the bitmap is saved to file, and then complete runs.
    */
   @Override
   public void snapshot(File file, ua.l_2<ja.n_2> complete, ua.c_2<? super Bitmap, ja.n_2> returnBitmap) {
      h_2 map = this.map;
      if (map != null) {
         map.x(bitmap -> {
            if (returnBitmap != null) {
               returnBitmap.invoke(bitmap);
            }

            this.saveBitmap(bitmap, file);
            complete.invoke();
         });
      }

   }

   @Override
   public ScreenPoint toScreenPoint(double lat, double lng) {
      h_2 map = this.map;
      if (map == null) {
         return new ScreenPoint(-1000.0, -1000.0);
      }

      PointF point = map.throws_().case_(this.makeLatLng(lat, lng));
      return new ScreenPoint(point.x, point.y);
   }

   @Override
   public Geo.LatLng2 getCenter() {
      h_2 map = this.map;
      return map == null ? null : this.toPoint(map.final_().target.try_(), map.final_().target.case_(), true);
   }

   @Override
   protected void drawBlock(String name, List<? extends Geo.LatLng2> block, int fillColor, float width, int outlineColor, int zIndex) {
      if (block.size() < 3) {
         this.removeAnnotation(name);
         return;
      }

      List<LatLng> points = this.toLatLngs(block, true);
      this.runWhenStyleLoaded(it -> {
         Object existing = this.getAnnotations().get(name);
         if (existing instanceof l8.ba_2) {
            ((l8.ba_2) existing).super_(Collections.singletonList(points));
            this.fillManager.return_((l8.ba_2) existing);
         } else {
            ne options = new ne().try_(com.mapbox.mapboxsdk.utils.o_2.if_(fillColor))
                  .new_(com.mapbox.mapboxsdk.utils.o_2.if_(outlineColor)).case_(Collections.singletonList(points)).for_(false);
            this.getAnnotations().put(name, this.fillManager.else_(options));
         }

         this.boundsByName.put(name, this.buildBounds(points));
         return ja.n_2.do_;
      });
   }

   @Override
   public boolean case_(LatLng latLng) {
      this.onMapClick(this.toPoint(latLng.try_(), latLng.case_(), true));
      return false;
   }

   @Override
   protected void drawMultiBlock(String name, List<? extends List<? extends Geo.LatLng2>> block, int fillColor, float width, int outlineColor, int zIndex) {
      List<List<LatLng>> blocks = this.toLatLngLists(block);
      this.runWhenStyleLoaded(it -> {
         Object existing = this.getAnnotations().get(name);
         if (existing instanceof l8.ba_2) {
            ((l8.ba_2) existing).super_(blocks);
            this.fillManager.return_((l8.ba_2) existing);
         } else {
            ne options = new ne().try_(com.mapbox.mapboxsdk.utils.o_2.if_(fillColor))
                  .new_(com.mapbox.mapboxsdk.utils.o_2.if_(outlineColor)).case_(blocks).for_(false);
            this.getAnnotations().put(name, this.fillManager.else_(options));
         }

         this.boundsByName.put(name, this.buildBounds(blocks.get(0)));
         return ja.n_2.do_;
      });
   }

   @Override
   public void do_(h_2 map) {
      map.v(this.buildStyle(this.styleUrl), style -> this.onStyleLoaded(map, style));
   }

   @Override
   public boolean else_(LatLng t) {
      this.onMapLongClick(this.toPoint(t.try_(), t.case_(), false));
      return true;
   }

   @Override
   protected void drawLine(String name, List<? extends Geo.LatLng2> pts, int color, float width, int type, boolean closePath) {
      if (pts.size() < 2) {
         this.removeAnnotation(name);
         return;
      }

      List<LatLng> points = this.toLatLngs(pts, closePath);
      this.runWhenStyleLoaded(it -> {
         Object existing = this.getAnnotations().get(name);
         if (existing instanceof l8.a_2) {
            l8.a_2 line = (l8.a_2) existing;
            line.class_(points);
            // On update the manager comes from the stored type, not the type argument, so a line
            // stays in the manager it was created in.
            Integer lineType = this.gson.else_(line.do_(), int.class);
            // Lines of type 110 belong to the highlight line manager
            c_2 manager = lineType == null || lineType.intValue() != 110 ? this.lineManager : this.hlineManager;
            manager.return_(line);
         } else {
            l8.d_2 options = new l8.d_2().else_(width / 2).case_(com.mapbox.mapboxsdk.utils.o_2.if_(color))
                  .try_(points).new_(false).for_(this.gson.finally_(type));
            c_2 manager = type == 110 ? this.hlineManager : this.lineManager;
            this.getAnnotations().put(name, manager.else_(options));
         }

         this.boundsByName.put(name, this.buildBounds(points));
         return ja.n_2.do_;
      });
   }

   @Override
   public void for_() {
      h_2 map = this.map;
      if (map != null) {
         this.onBearingChanged((float) map.final_().bearing);
      }

   }

   @Override
   public void setBlockSelected(String name, boolean selected) {
      Object existing = this.getAnnotations().get(name);
      if (existing instanceof l8.ba_2) {
         if (selected) {
            List<List<LatLng>> allLines = ((l8.ba_2) existing).class_();
            this.fillManager.goto_((l8.ba_2) existing);
            MapType mapType = MapType.INSTANCE;
            ne options = new ne().try_(com.mapbox.mapboxsdk.utils.o_2.if_(mapType.getHighlightFillColor()))
                  .new_(com.mapbox.mapboxsdk.utils.o_2.if_(mapType.getHighlightOutlineColor())).case_(allLines);
            this.getAnnotations().put(name, this.fillManager.else_(options));
         } else {
            l8.ba_2 block = (l8.ba_2) existing;
            block.const_(2135653887);
            block.final_(-1);
            this.fillManager.return_(block);
         }
      }

   }

   @Override
   public void disableGestures() {
      h_2 map = this.map;
      if (map != null) {
         a0_2 uiSettings = map.finally_();
         if (uiSettings != null) {
            uiSettings.U(false);
            uiSettings.Y(false);
         }
      }

   }

   @Override
   public float getBearing() {
      h_2 map = this.map;
      if (map != null) {
         CameraPosition position = map.final_();
         if (position != null) {
            return (float) position.bearing;
         }
      }

      return 0.0F;
   }

   @Override
   public List<String> findBlocksAt(Geo.LatLng2 pt) {
      LatLng point = this.makeLatLng(pt.lat, pt.lng);
      List<String> names = new ArrayList<>();
      for (Map.Entry<String, Object> entry : this.getAnnotations().entrySet()) {
         String key = entry.getKey();
         Object value = entry.getValue();
         // Keys starting with "!" are excluded
         if (key.startsWith("!")) {
            continue;
         }

         if (value instanceof l8.ba_2 && this.isPointInside(point, ((l8.ba_2) value).class_().get(0))) {
            names.add(key);
         }
      }

      return names;
   }

   @Override
   public void updateMarkerIcon(String name, String letter, int id, boolean num) {
      Object existing = this.getAnnotations().get(name);
      if (existing instanceof j_2) {
         String itemName = (num ? "icon-h-" : "icon-") + letter;
         j_2 symbol = (j_2) existing;
         symbol.const_(this.addImageIfAbsent(this.mapStyle, itemName, letter, id));
         symbol.throw_(num ? 210.0F : 200.0F);
         this.symbolManager.return_(symbol);
      }

   }

   /**
    * Reads back the name that addSymbol stored in the symbol's data. Names starting with -- are
    * not reported. Returns true whether or not a click is reported.
    */
   public boolean handleSymbolClick(j_2 annotation) {
      if (annotation != null) {
         String test = this.gson.else_(annotation.do_(), String.class);
         if (test != null && !test.startsWith("--")) {
            this.onMarkerClick(test);
         }
      }

      return true;
   }

   @Override
   public void panTo(double lat, double lng) {
      this.animateCamera(com.mapbox.mapboxsdk.camera.o_2.for_(this.makeLatLng(lat, lng)));
   }

   @Override
   public void zoomTo(double lat, double lng, float zoom) {
      this.animateCamera(com.mapbox.mapboxsdk.camera.o_2.case_(this.makeLatLng(lat, lng), (double) zoom));
   }

   @Override
   public void addIconMarker(String name, double lat, double lng, int type, int size) {
      this.addSymbol(name, lat, lng, null, size, MapType.INSTANCE.getDefaultAnchor(), true, new StyleImageLoader(type, this));
   }

   @Override
   public void zoomToAll() {
      this.runWhenStyleLoaded(it -> {
         LatLngBounds.o_2 builder = new LatLngBounds.o_2();
         // Blocks and lines add two corners, symbols one point
         int count = 0;
         for (Map.Entry<String, Object> entry : this.getAnnotations().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.startsWith("!")) {
               continue;
            }

            LatLng point;
            // For fills and lines, both corners of the stored bounds go into the builder: the
            // first one here, and the second through point below.
            if (value instanceof l8.ba_2 || value instanceof l8.a_2) {
               LatLngBounds bounds = this.boundsByName.get(key);
               if (bounds == null) {
                  continue;
               }

               count += 2;
               builder.if_(bounds.import_());
               point = bounds.native_();
            } else {
               if (!(value instanceof j_2)) {
                  continue;
               }

               count++;
               point = ((j_2) value).class_();
            }

            builder.if_(point);
         }

         if (count > 1) {
            this.animateCamera(com.mapbox.mapboxsdk.camera.o_2.new_(builder.do_(), 50));
         }

         return ja.n_2.do_;
      });
   }

   @Override
   public void onDestroy() {
      x7.l_2 engine = this.locationEngine;
      if (engine != null) {
         engine.new_(this.locationCallback);
      }

      // The managers exist only once the style has loaded; before that they are null.
      if (this.symbolManager != null) {
         this.fillManager.throw_();
         this.lineManager.throw_();
         this.hlineManager.throw_();
         this.symbolManager.throw_();
      }
      this.mapView.package_();
   }

   @Override
   public void onPause() {
      this.mapView.private_();
   }

   @Override
   public void clearAll() {
      if (this.getAnnotations().isEmpty()) {
         return;
      }

      this.fillManager.this_();
      this.lineManager.this_();
      this.hlineManager.this_();
      this.symbolManager.this_();
      this.getAnnotations().clear();
      this.boundsByName.clear();
   }

   @Override
   public void addLetterMarker(String name, double lat, double lng, String letter, int imageSize) {
      this.addSymbol(name, lat, lng, null, 200, MapType.INSTANCE.getBottomAnchor(), false,
            style -> this.addImageIfAbsent(style, "icon-" + letter, letter, imageSize));
   }

   @Override
   public VisibleBounds getVisibleBounds() {
      h_2 map = this.map;
      if (map == null) {
         return new VisibleBounds(0.0, 0.0, 0.0, 0.0);
      }

      LatLng topLeft = map.throws_().do_(new PointF(0.0F, 0.0F));
      LatLng bottomRight = map.throws_().do_(new PointF((float) this.mapView.getWidth(), (float) this.mapView.getHeight()));
      return new VisibleBounds(topLeft.try_(), bottomRight.case_(), bottomRight.try_(), topLeft.case_());
   }

   @Override
   public void onResume() {
      this.mapView.abstract_();
   }

   @Override
   public void zoomToBlocks(List<String> names) {
      LatLngBounds.o_2 builder = new LatLngBounds.o_2();
      int count = 0;
      for (String name : names) {
         Object value = this.getAnnotations().get(name);
         if (value instanceof l8.ba_2 || value instanceof l8.a_2) {
            LatLngBounds bounds = this.boundsByName.get(name);
            if (bounds == null) {
               continue;
            }

            count += 2;
            builder.if_(bounds.import_());
            builder.if_(bounds.native_());
         }
      }

      if (count > 1) {
         this.animateCamera(com.mapbox.mapboxsdk.camera.o_2.new_(builder.do_(), 100));
      }

   }

   @Override
   public boolean try_(l8.l_2 annotation) {
      return this.handleSymbolClick((j_2) annotation);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      this.mapView.continue_(outState);
   }

   @Override
   public void onStart() {
      this.mapView.strictfp_();
   }

   @Override
   public void onStop() {
      this.mapView.volatile_();
   }

   @Override
   public void removeAnnotation(String name) {
      Object existing = this.getAnnotations().get(name);
      if (existing instanceof l8.ba_2) {
         this.fillManager.goto_((l8.ba_2) existing);
      } else if (existing instanceof l8.a_2) {
         Integer lineType = this.gson.else_(((l8.a_2) existing).do_(), int.class);
         c_2 manager = lineType == null || lineType.intValue() != 110 ? this.lineManager : this.hlineManager;
         manager.goto_((l8.a_2) existing);
      } else if (existing instanceof j_2) {
         this.symbolManager.goto_((j_2) existing);
      }

      this.getAnnotations().remove(name);
      this.boundsByName.remove(name);
   }

   public static final class Companion {
      private Companion() {
      }
   }

   /**
    * Holds the controller weakly, so pending location callbacks do not keep it from being
    * collected; once it is gone, fixes are ignored.
    */
   private static final class LocationListener2 implements x7.o_2<com.mapbox.android.core.location.ba_2> {
      private final WeakReference<MapViewController> canvasRef;

      public LocationListener2(MapViewController canvas) {
         this.canvasRef = new WeakReference<>(canvas);
      }

      @Override
      public void do_(com.mapbox.android.core.location.ba_2 result) {
         MapViewController canvas = this.canvasRef.get();
         if (canvas == null) {
            return;
         }

         if (result != null) {
            Location location = result.case_();
            if (location != null) {
               h_2 map = canvas.map;
               if (map != null) {
                  LatLng point = canvas.makeLatLng(location.getLatitude(), location.getLongitude());
                  // The location is rewritten with the converted point's values before it goes to
                  // the map's location component.
                  location.setLatitude(point.try_());
                  location.setLongitude(point.case_());
                  map.import_().static_(location);
                  // Recentres at zoom 15 only on the first fix, and only when nothing else has
                  // positioned the camera; after that a fix only updates the location component
                  // and getMyLocation().
                  if (!canvas.isCameraPositioned()) {
                     if (!canvas.isLocationCentered()) {
                        map.goto_(com.mapbox.mapboxsdk.camera.o_2.case_(point, 15.0));
                        canvas.setLocationCentered(true);
                     }

                     canvas.setCameraPositioned(true);
                  }

                  canvas.getMyLocation().setValue(new Geo.LatLng2(point.try_(), point.case_()));
               }
            }
         }

      }

      @Override
      public void if_(Exception exception) {
         // Location errors are ignored
      }
   }
}

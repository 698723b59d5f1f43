/*
 * Wraps a MapView and its asynchronously delivered GoogleMap and implements the MapViewBase
 * drawing, hit-testing and camera operations on it. Markers, polygons, polylines and circles are
 * kept by name in the base class's getMarkers() map, and the bounds of each polygon or polyline go
 * into boundsByName so the fit methods can frame them. Until onMapReady supplies the map, creating
 * markers and shapes and moving the camera go through whenMapReady, which queues them in
 * pendingCallbacks and replays them in call order. Clicks, long clicks, marker clicks, camera-move
 * cancels and location fixes are forwarded to base-class hooks, and lifecycle calls are passed
 * straight to the MapView.
 */
package app.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.widget.FrameLayout;

import mapmodel.BitmapDescriptor;
import mapmodel.BitmapDescriptorFactory;
import mapmodel.Circle;
import mapmodel.Marker;
import mapmodel.MarkerOptions;
import mapmodel.Polygon;
import mapmodel.PolygonOptions;
import mapmodel.Polyline;
import mapmodel.PolylineOptions;

import app.geo.CoordTransform;

import app.maps.CameraUpdate;
import app.maps.CameraUpdateFactory;
import app.maps.GoogleMap;
import app.maps.MapView;
import app.maps.OnMapReadyCallback;
import app.maps.UiSettings;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import runtime.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import geometry.AreaCalculator;
import geometry.ScreenPoint;

import functions.Function0;
import functions.Function1;

import internal.Intrinsics;

import text.StringsKt;

/**
 * Implements every map listener itself. onMapReady is reached through getMapAsync in the
 * constructor; onMapReady then registers the other listeners, and registers the location listener
 * only when myLocationEnabled is true.
 */
public final class MapViewWrapper extends MapViewBase implements OnMapReadyCallback, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener {
  /**
   * Taken from the constructor flag b and read only in onMapReady, to decide whether to turn on
   * the location layer and its listener.
   */
  private final boolean myLocationEnabled;
  /**
   * Null until onMapReady. Methods that need it either queue their work through whenMapReady or
   * return a fallback: toScreenPoint (-1000,-1000), getCenter null, getZoom 0, getVisibleBounds
   * all zeros.
   */
  private GoogleMap map;
  private final MapView mapView;
  /**
   * Holds the bounds of each polygon or polyline, keyed by the same name as in getMarkers(). It is
   * written inside the shape callbacks, read by fitAllMarkers and fitNamedMarkers, and cleared
   * together with getMarkers() in removeElement and onDestroyMap.
   */
  private final Map<String, LatLngBounds> boundsByName= new LinkedHashMap();
  // Actions queued until the map becomes available
  private final List<Function1<? super GoogleMap, Unit>> pendingCallbacks = new ArrayList();

  /**
   * The base state is restored from the same bundle that onSaveInstanceState writes. The MapView
   * fills the container and receives onCreate(bundle) before getMapAsync, so onMapReady runs later
   * and not during construction.
   */
  public MapViewWrapper(final FrameLayout container, final MapListener l, final boolean b, final Bundle bundle) {
    super(container.getContext(), l);
    mapView = new MapView(getMapContext());
    myLocationEnabled = b;
    super.restoreState(bundle);

    mapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    container.addView(mapView);
    mapView.onCreate(bundle);
    mapView.getMapAsync(this);
  }

  /**
   * Includes every point and then builds. LatLngBounds.Builder.build throws on an empty builder,
   * so pts must hold at least one point.
   */
  private final LatLngBounds buildBounds(List<LatLng> pts) {
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    Iterator<LatLng> iterator = pts.iterator();
    while (iterator.hasNext()) {
      builder.include(iterator.next());
    }
    LatLngBounds build = builder.build();
    Intrinsics.checkNotNullExpressionValue(build, "builder.build()");
    return build;
  }

  /**
   * Converts each ring and keeps the input order, so index 0 stays the outer ring that
   * addMultiPolygon relies on.
   */
  private final List<List<LatLng>> toLatLngPolygons(List<? extends List<? extends CoordTransform.LatLng2>> pts) {
    List<List<LatLng>> polygons = new ArrayList<>();
    Iterator<? extends List<? extends CoordTransform.LatLng2>> iterator = pts.iterator();
    while (iterator.hasNext()) {
      polygons.add(toLatLngs(iterator.next()));
    }
    return polygons;
  }

  /**
   * Returns a new mutable ArrayList. addPolyline appends a closing point to this list, so it must
   * not be shared or read-only.
   */
  private final List<LatLng> toLatLngs(List<? extends CoordTransform.LatLng2> pts) {
    List<LatLng> latLngs = new ArrayList<>();
    Iterator<? extends CoordTransform.LatLng2> iterator = pts.iterator();
    while (iterator.hasNext()) {
      CoordTransform.LatLng2 pt = iterator.next();
      latLngs.add(new LatLng(pt.lat, pt.lng));
    }
    return latLngs;
  }


  /**
   * Creates the marker when nothing, or something other than a Marker, is stored under name;
   * otherwise it updates the existing marker at once. The icon supplier is invoked only on
   * creation, or on update when update is true. An anchor equal to neither center nor bottom
   * leaves the default anchor.
   */
  private final void putMarker(final String name, final double lat, final double lng, final Float rot, final int z,
      final Integer anchor, boolean update, Function0<? extends BitmapDescriptor> icon) {
    Object old=getMarkers().get(name);
    LatLng latLng = new LatLng(lat, lng);
    if (old==null || !(old instanceof Marker)) {
      MarkerOptions options = new MarkerOptions();
      options.position(latLng);
      options.icon(icon.invoke());
      options.zIndex(z);
      options.draggable(false);
      if (anchor != null) {
        int aval = anchor;
        // center gives anchor (0.5, 0.5), the middle of the image. bottom gives (0.5, 1.0), so the
        // image's bottom-centre sits on the coordinate.
        if (aval == MapType.ANCHOR.center()) {
          options.anchor(0.5f, 0.5f);
        } else if (aval == MapType.ANCHOR.bottom()) {
          options.anchor(0.5f, 1.0f);
        }
      }
      if (rot != null) {
        options.rotation(rot.floatValue());
      }
      whenMapReady(new Function1<GoogleMap, Unit>() {
        @Override
        public Unit invoke(GoogleMap it) {
          // The registry is read again at run time, not at queue time. If two calls for "A" are
          // queued before the map is ready, both see no marker and queue a creation; when the
          // second runs, it removes the Marker that the first added, which leaves one.
          Object prev = getMarkers().get(name);
          if (prev instanceof Marker) {
            ((Marker) prev).remove();
          }
          Marker marker = it.addMarker(options);
          // When addMarker returns null, nothing is stored, and a later call for the same name
          // takes the creation path again.
          if (marker != null) {
            // The tag carries the name back out through onMarkerClick.
            marker.setTag(name);
            getMarkers().put(name, marker);
          }
          return Unit.INSTANCE;
        }
      });
    } else {
      // Position and z-index are always updated, and rotation only when given. addLetterMarker
      // passes update=false, so its letter icon changes only through setMarkerLabel.
      Marker marker = (Marker) old;
      marker.setPosition(latLng);
      if (rot != null) {
        marker.setRotation(rot);
      }
      marker.setZIndex(z);
      if (update) {
        marker.setIcon(icon.invoke());
      }
    }
  }

  // Runs the action now if the map is ready, otherwise queues it for onMapReady
  private final void whenMapReady(Function1<? super GoogleMap, Unit> cb) {
    // Actions run synchronously once the map exists. Before that they are appended in call order
    // and run in that order by onMapReady.
    GoogleMap mapOf = this.map;
    if (mapOf == null) {
      this.pendingCallbacks.add(cb);
    } else {
      Intrinsics.checkNotNull(mapOf);
      cb.invoke(mapOf);
    }
  }

  /**
   * Used by every camera method in this class. The update is applied with moveCamera after
   * location following is set to true, which stops onMyLocationChange from recentring on the first
   * location fix after a programmatic move.
   */
  private final void animateCamera( final CameraUpdate cameraUpdate) {
    whenMapReady(new Function1<GoogleMap, Unit>() {
      @Override
      public Unit invoke(GoogleMap googleMap) {
        invoke2(googleMap);
        return Unit.INSTANCE;
      }

      public final void invoke2(GoogleMap it) {
        Intrinsics.checkNotNullParameter(it, "it");
        setLocationFollowing(true);
        it.moveCamera(cameraUpdate);
      }
    });
  }

  /**
   * Polygon vertices and the test point are both turned into ScreenPoint as (longitude, latitude),
   * so containment is decided in degree space, with no screen projection involved.
   */
  private final boolean polygonContains(CoordTransform.LatLng2 pt, List<LatLng> pts) {
    List<ScreenPoint> points = new ArrayList<>();
    Iterator<LatLng> iterator = pts.iterator();
    while (iterator.hasNext()) {
      LatLng l = iterator.next();
      points.add(new ScreenPoint(l.longitude, l.latitude));
    }
    return new AreaCalculator(points).contains(new ScreenPoint(pt.lng, pt.lat));
  }

  /**
   * The circle centre is projected with the same tx used for p, and the strict < means a point
   * exactly on the radius does not count.
   */
  private final boolean circleContains(CoordTransform.PixelProjector tx, ScreenPoint p, Circle c) {
    LatLng cp = c.getCenter();
    ScreenPoint cc = tx.toPixelFromDegrees(cp.latitude, cp.longitude);
    return p.distanceTo(cc) < (double) c.getRadius();
  }

  @Override
  public void takeSnapshot(final File file, final Function0<Unit> complete, final Function1<? super Bitmap, Unit> cb) {
    Intrinsics.checkNotNullParameter(file, "file");
    Intrinsics.checkNotNullParameter(complete, "complete");
    GoogleMap googleMap = this.map;
    if (googleMap != null) {
      googleMap.snapshot(bitmap -> {
        if (bitmap != null) {
          if (cb != null) {
            cb.invoke(bitmap);
          }
          saveBitmap(bitmap, file);
          complete.invoke();
        }
      });
    }
  }

  @Override
  public ScreenPoint toScreenPoint(double lat, double lng) {
    GoogleMap googleMap = this.map;
    if (googleMap == null) {
      return new ScreenPoint(-1000, -1000);
    }
    Point p = googleMap.getProjection().toScreenLocation(new LatLng(lat, lng));
    return new ScreenPoint(p.x, p.y);
  }

  @Override
  public CoordTransform.LatLng2 getCenter() {
    GoogleMap googleMap = this.map;
    if (googleMap == null) {
      return null;
    }
    return new CoordTransform.LatLng2(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
  }

  @Override
  protected void addPolygon(final String name, List<? extends CoordTransform.LatLng2> block, int color, final float z, int bg, int zIndex) {
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(block, "block");
    if (block.size() < 3) {
      removeElement(name);
      return;
    }
    // Converted now, outside the callback, so the queued action holds its own LatLng list.
    final List points = toLatLngs(block);
    final int strokeColor = color;
    final int bgColor=bg;
    final int z0=zIndex;
    whenMapReady(new Function1<GoogleMap, Unit>() {
      @Override
      public Unit invoke(GoogleMap googleMap) {
        invoke2(googleMap);
        return Unit.INSTANCE;
      }

      public final void invoke2(GoogleMap it) {
        Intrinsics.checkNotNullParameter(it, "it");
        Object old=MapViewWrapper.this.getMarkers().get(name);
        if (old==null || !(old instanceof Polygon)) {
          PolygonOptions options = new PolygonOptions().strokeWidth(z).strokeColor(strokeColor).fillColor(bgColor).points(points).zIndex(z0);
          Map<String, Object> markers = MapViewWrapper.this.getMarkers();
          String str = name;
          Polygon polygon = it.addPolygon(options);
          Intrinsics.checkNotNullExpressionValue(polygon, "it.addPolygon(options)");
          markers.put(str, polygon);
        } else {
          Polygon p = (Polygon) old;

          p.setPoints(points);
          p.setZIndex(z0);

        }
        // Recorded on both the create and the update path, so the fit methods see the latest
        // outline.
        MapViewWrapper.access$getBoundsMap(MapViewWrapper.this).put(name, buildBounds(points));
      }
    });
  }

  @Override
  public void onMapClick(LatLng latLng) {
    if (latLng != null) {
      emitMapClick(new CoordTransform.LatLng2(latLng.latitude, latLng.longitude));
    }
  }

  @Override
  protected void addMultiPolygon(final String name, List<? extends List<? extends CoordTransform.LatLng2>> block, int color, final float z, int bg, int zIndex) {
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(block, "block");
    final List points = toLatLngPolygons(block);
    final int strokeColor = color;
    final int fillColor=bg;
    final int z0=zIndex;
    whenMapReady(new Function1<GoogleMap, Unit>() {
      @Override
      public Unit invoke(GoogleMap googleMap) {
        invoke2(googleMap);
        return Unit.INSTANCE;
      }

      public final void invoke2(GoogleMap it) {
        Intrinsics.checkNotNullParameter(it, "it");
        Object old=MapViewWrapper.this.getMarkers().get(name);
        if (old==null || !(old instanceof Polygon)) {
          PolygonOptions options = new PolygonOptions().strokeWidth(z).strokeColor(strokeColor).fillColor(fillColor).points((List<LatLng>) points.get(0)).zIndex(z0);
          // Every ring after the first is a hole
          int i = 0;
          for (Object p : points) {
            int i2 = i + 1;
            if (i > 0) {
              List<LatLng> hole = (List) p;
              if (hole.size() >= 3) {
                options.addHole(hole);
              }
            }
            i = i2;
          }
          Map<String, Object> markers = MapViewWrapper.this.getMarkers();
          String str = name;
          Polygon polygon = it.addPolygon(options);
          Intrinsics.checkNotNullExpressionValue(polygon, "it.addPolygon(options)");
          markers.put(str, polygon);
        } else {
          // Update path. When no valid hole is found, setHoles is not called and the polygon keeps
          // the holes it already had.
          Polygon p = (Polygon) old;
          List<List<LatLng>> holes = new ArrayList<>();
          int i = 0;
          for (Object point : points) {
            int i2 = i + 1;
            List<LatLng> hole = (List) point;
            if (i == 0) {
              p.setPoints(hole);
            } else if (hole.size() >= 3) {
              holes.add(hole);
            }
            i = i2;
          }
          if (!holes.isEmpty()) {
            p.setHoles(holes);
          }
        }
        // Only the outer ring feeds the bounds, since holes lie inside it.
        MapViewWrapper.access$getBoundsMap(MapViewWrapper.this).put(name, buildBounds((List) points.get(0)));
      }

    });
  }

  @Override
  protected void addPolyline(final String name, List<? extends CoordTransform.LatLng2> pts, int zOrder, final float z, int color, boolean closed) {
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(pts, "pts");
    if (pts.size() < 2) {
      removeElement(name);
      return;
    }
    List<LatLng> list = toLatLngs(pts);
    final List points = list;
    final int strokeColor = color;
    final boolean closeShape=closed;
    final int z0=zOrder;
    whenMapReady(new Function1<GoogleMap, Unit>() {
      @Override
      public Unit invoke(GoogleMap it) {
        // Closing appends a copy of the first point: [A,B,C] becomes [A,B,C,A], so the line
        // returns to its start and the bounds include A twice.
        if (closeShape) {
          points.add(points.get(0));
        }
        Object old=MapViewWrapper.this.getMarkers().get(name);
        if (old==null || !(old instanceof Polyline)) {
          PolylineOptions options = new PolylineOptions().color(strokeColor).width(z).zIndex(z0).points(points);
          Map<String, Object> markers = MapViewWrapper.this.getMarkers();
          String str = name;
          Polyline addPolyline = it.addPolyline(options);
          Intrinsics.checkNotNullExpressionValue(addPolyline, "it.addPolyline(options)");
          markers.put(str, addPolyline);
        } else {
          ((Polyline) old).setPoints(points);
        }
        MapViewWrapper.access$getBoundsMap(MapViewWrapper.this).put(name, buildBounds(points));
        return Unit.INSTANCE;
      }

    });
  }

  @Override
  public void onCameraMoveCanceled() {
    GoogleMap googleMap = this.map;
    if (googleMap != null) {
      updateZoom(googleMap.getCameraPosition().zoom);
    }
  }

  @Override
  public void onMapLongClick(LatLng latLng) {
    if (latLng != null) {
      emitMapLongClick(new CoordTransform.LatLng2(latLng.latitude, latLng.longitude));
    }
  }

  @Override
  public void setMarkerSelected(String name, boolean selected) {
    Intrinsics.checkNotNullParameter(name, "name");
    Object old=getMarkers().get(name);
    if (old!=null) {
      if (old instanceof Polygon) {
        Polygon p=(Polygon) old;
        p.setFillColor(selected ? MapType.ANCHOR.fillColor() : 2135653887);
        p.setStrokeColor(selected ? MapType.ANCHOR.strokeColor() : -1);
        p.setStrokeWidth(selected ? 20.0f : 10.0f);
      } else if (old instanceof Circle) {
        Circle p=(Circle) old;
        p.setFillColor(selected ? MapType.ANCHOR.fillColor() : 2135653887);
        p.setStrokeColor(selected ? MapType.ANCHOR.strokeColor() : -1);
        p.setStrokeWidth(selected ? 20.0f : 10.0f);
      }
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    if (marker != null) {
      String tag = (String) marker.getTag();
      if (tag != null && !StringsKt.startsWith$default(tag, "--", false, 2, (Object) null)) {
        notifyMarkerClick(tag);
      }
    }
    return true;
  }

  @Override
  public void lockGestures() {
    GoogleMap googleMap = this.map;
    if (googleMap != null) {
      UiSettings uiSettings = googleMap.getUiSettings();
      if (uiSettings != null) {
        uiSettings.setRotateGesturesEnabled(false);
      }
      if (uiSettings != null) {
        uiSettings.setTiltGesturesEnabled(false);
      }
    }
  }

  @Override
  public float getZoom() {
    CameraPosition cameraPosition;
    float f = 0.0f;
    GoogleMap googleMap = this.map;
    if (!(googleMap == null || (cameraPosition = googleMap.getCameraPosition()) == null)) {
      f = cameraPosition.zoom;
    }
    return f;
  }

  @Override
  public List<String> findElementsAt(CoordTransform.LatLng2 pt) {
    Intrinsics.checkNotNullParameter(pt, "pt");
    List<String> found = new ArrayList<>();
    CoordTransform.PixelProjector tx = new CoordTransform.PixelProjector();
    for (Map.Entry<String, Object> entry: getMarkers().entrySet()) {
      String key = entry.getKey();
      Object b = entry.getValue();
      boolean matches = false;
      if (b instanceof Polygon) {
        List<LatLng> pts = ((Polygon) b).getPoints();
        Intrinsics.checkNotNullExpressionValue(pts, "b.points");
        matches = polygonContains(pt, pts);
      } else if (b instanceof Circle) {
        ScreenPoint p = tx.toPixelFromDegrees(pt.lat, pt.lng);
        Intrinsics.checkNotNullExpressionValue(p, "p");
        matches = circleContains(tx, p, (Circle) b);
      }
      if (matches) {
        found.add(key);
      }
    }
    return found;
  }

  @Override
  public void setMarkerLabel(String name, String letter, int color, boolean highlight) {
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(letter, "letter");
    Object element=getMarkers().get(name);
    if (element==null) {
      return;
    }
    if (element instanceof Marker) {
      Marker old=(Marker) element;
      old.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkView(letter, color)));
      old.setZIndex(highlight ? 210.0f : 200.0f);
    }
  }

  @Override
  @SuppressLint("MissingPermission")
  public void onMapReady(GoogleMap googleMap) {
    this.map = googleMap;
    if (googleMap != null) {
      googleMap.setMapType(4);
      googleMap.getUiSettings().setZoomControlsEnabled(false);
      googleMap.getUiSettings().setMyLocationButtonEnabled(false);
      googleMap.setOnCameraMoveCanceledListener(this);
      googleMap.setOnMapClickListener(this);
      googleMap.setOnMapLongClickListener(this);
      googleMap.setOnMarkerClickListener(this);
      if (myLocationEnabled) {
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMyLocationChangeListener(this);
      }
      getHolder().refresh();
      for (Function1<? super GoogleMap, Unit> callback : pendingCallbacks) {
        callback.invoke(googleMap);
      }
      pendingCallbacks.clear();
    }
  }

  @Override
  public void moveTo(final double lat, final double lng) {
    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
    Intrinsics.checkNotNullExpressionValue(cameraUpdate, "newLatLng(LatLng(lat, lng))");
    animateCamera(cameraUpdate);
  }

  @Override
  public void onMyLocationChange(Location location) {
    if (location != null) {
      GoogleMap googleMap = this.map;
      if (googleMap != null) {
        if (!isLocationFollowing()) {
          if (!isCameraAnimating()) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15.0f));
            setCameraAnimating(true);
          }
          setLocationFollowing(true);
        }
        getLocationLiveData().setValue(new CoordTransform.LatLng2(location.getLatitude(), location.getLongitude()));
      }
    }
  }

  @Override
  public void moveToZoom(double lat, double lng, float zoom) {
    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom);
    Intrinsics.checkNotNullExpressionValue(cameraUpdate, "newLatLngZoom(LatLng(lat, lng), zoom)");
    animateCamera(cameraUpdate);
  }

  @Override
  public void addMarkerResource(String name, double lat, double lng, int resourceId, int z) {
    Intrinsics.checkNotNullParameter(name, "name");
    putMarker(name, lat, lng, null, z, MapType.ANCHOR.center(), true, new Function0<BitmapDescriptor>() {
      @Override
      public BitmapDescriptor invoke() {
        BitmapDescriptor fromResource = BitmapDescriptorFactory.fromResource(resourceId);
        Intrinsics.checkNotNullExpressionValue(fromResource, "fromResource(resourceId)");
        return fromResource;
      }
    });
  }

  @Override
  public void fitAllMarkers() {
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    int count = 0;
    for (Map.Entry<String, Object> entry: getMarkers().entrySet()) {
      String key = entry.getKey();
      Object s = entry.getValue();
      if ((s instanceof Polygon) || (s instanceof Polyline) || (s instanceof Circle)) {
        LatLngBounds theBounds = this.boundsByName.get(key);
        if (theBounds != null) {
          boundsBuilder.include(theBounds.southwest);
          boundsBuilder.include(theBounds.northeast);
        } else {
          count--;
        }
      } else if (s instanceof Marker) {
        boundsBuilder.include(((Marker) s).getPosition());
      } else {
        count--;
      }
      count++;
    }
    if (count > 0) {
      CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50);
      Intrinsics.checkNotNullExpressionValue(update, "update");
      animateCamera(update);
    }
  }

  @Override
  public void onResume() {
    this.mapView.onResume();
  }

  @Override
  public void onStart() {
    this.mapView.onStart();
  }

  @Override
  public void onDestroyMap() {
    clearOverlays();
    for (Map.Entry<String, Object> entry: getMarkers().entrySet()) {
      Object s = entry.getValue();
      if (s instanceof Polygon) {
        ((Polygon) s).remove();
      } else {
        if (s instanceof Polyline) {
          ((Polyline) s).remove();
        }
        if (s instanceof Circle) {
          ((Circle) s).remove();
        } else if (s instanceof Marker) {
          ((Marker) s).remove();
        }
      }
    }
    getMarkers().clear();
    this.boundsByName.clear();
    this.mapView.onDestroy();
  }

  @Override
  public void addLetterMarker(final String name, final double lat, final double lng, final String letter, final int color) {
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(letter, "letter");
    putMarker(name, lat, lng, null, 200, MapType.ANCHOR.bottom(), false, new Function0<BitmapDescriptor>() {
      @Override
      public final BitmapDescriptor invoke() {
        BitmapDescriptor fromBitmap = BitmapDescriptorFactory.fromBitmap(getMarkView(letter, color));
        Intrinsics.checkNotNullExpressionValue(fromBitmap, "fromBitmap(getMarkView(letter, color))");
        return fromBitmap;
      }
    });
  }

  @Override
  public MapViewBase.VisibleBounds getVisibleBounds() {
    GoogleMap googleMap = this.map;
    if (googleMap == null) {
      return new MapViewBase.VisibleBounds(0.0d, 0.0d, 0.0d, 0.0d);
    }
    LatLng topLeft = googleMap.getProjection().fromScreenLocation(new Point(0, 0));
    LatLng bottomRight = googleMap.getProjection().fromScreenLocation(new Point(this.mapView.getWidth(), this.mapView.getHeight()));
    return new MapViewBase.VisibleBounds(topLeft.latitude, bottomRight.longitude, bottomRight.latitude, topLeft.longitude);
  }

  @Override
  public void onPause() {
    this.mapView.onPause();
  }

  @Override
  public void fitNamedMarkers(List<String> names) {
    Intrinsics.checkNotNullParameter(names, "names");
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    int count = 0;
    for (String name: names) {
      Object s = getMarkers().get(name);
      if ((s instanceof Polygon) || (s instanceof Polyline) || (s instanceof Circle)) {
        LatLngBounds theBounds = this.boundsByName.get(name);
        if (theBounds != null) {
          boundsBuilder.include(theBounds.southwest);
          boundsBuilder.include(theBounds.northeast);
        } else {
          count--;
        }
      } else {
        count--;
      }
      count++;
    }
    // Only shapes with recorded bounds count, so build is never called with no points.
    if (count > 0) {
      CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100);
      Intrinsics.checkNotNullExpressionValue(update, "update");
      animateCamera(update);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    Intrinsics.checkNotNullParameter(outState, "outState");
    super.onSaveInstanceState(outState);
    this.mapView.onSaveInstanceState(outState);
  }

  @Override
  public void onStop() {
    this.mapView.onStop();
  }

  @Override
  public void onLowMemory() {
    this.mapView.onLowMemory();
  }

  @Override
  public void removeElement(String name) {
    Intrinsics.checkNotNullParameter(name, "name");
    Object element=getMarkers().get(name);
    if (element instanceof Polygon) {
      ((Polygon) element).remove();
    } else {
      if (element instanceof Polyline) {
        ((Polyline) element).remove();
      }
      if (element instanceof Circle) {
        ((Circle) element).remove();
      }
      if (element instanceof Marker) {
        ((Marker) element).remove();
      }
    }

    getMarkers().remove(name);
    this.boundsByName.remove(name);
  }

  /**
   * Static accessor that delegates to buildBounds for the given instance.
   */
  public static final LatLngBounds access$buildBounds(final MapViewWrapper $this, List pts) {
    return $this.buildBounds(pts);
  }

  /**
   * Returns the live boundsByName map, not a copy. The shape callbacks write their bounds through
   * it.
   */
  public static final Map access$getBoundsMap(final MapViewWrapper $this) {
    return $this.boundsByName;
  }
}

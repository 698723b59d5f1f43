/*
 * Defines the map view the app draws on: subclasses implement the camera, marker, label and shape
 * primitives, and this base adds listener lists, styled drawing helpers, numbered point labels and
 * a factory. Subclasses report gestures through notifyTap, notifyLongPress, notifyMarker and
 * notifyZoom, which call the listeners in the order they were added. The styled helpers fix
 * colours, widths and z-indices and pass them to drawPolyline, drawPolylines or drawPolygon.
 * pointCount links updateLabels and clearLabels, which name labels by index so they can be removed
 * later. MapCanvasFactory picks among three concrete implementations.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import ui.ContextUtilsKt;
import app.geo.CoordTransform;
import geom.primitive.ScreenPoint;

public abstract class MapCanvas {
   /**
    * Single shared factory used to build the concrete canvases.
    */
   public static final MapCanvas.MapCanvasFactory FACTORY = new MapCanvas.MapCanvasFactory((DefaultConstructorMarker)null);
   private final Context context;
   /**
    * Values that subclasses read and write through getAttributes; nothing in this base reads them.
    */
   private final Map<String, Object> attributes;
   private MapCanvas.MapCanvasListener readyListener;
   /**
    * This base only creates it and hands it out through getStateLiveData; any values come from
    * code holding the reference.
    */
   private final MutableLiveData<CoordTransform.LatLng2> stateLiveData;
   private final List<MapCanvas.LayerEventListener> tapListeners;
   private final List<MapCanvas.LayerListener> longPressListeners;
   private final List<MapCanvas.LayerCallback> markerListeners;
   private final List<MapCanvas.ZoomListener> zoomListeners;
   /**
    * How many numbered labels are on the map, so updateLabels and clearLabels know which "____"
    * names to remove.
    */
   private int pointCount;
   private boolean visible;
   /**
    * Saved and restored under the key "noMove" by saveState and restoreState.
    */
   private boolean noMove;

   public MapCanvas(Context context, MapCanvas.MapCanvasListener readyListener) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(readyListener, "readyListener");
      this.context = context;
      this.readyListener = readyListener;
      this.stateLiveData = new MutableLiveData<>();
      this.tapListeners = new ArrayList<>();
      this.longPressListeners = new ArrayList<>();
      this.markerListeners = new ArrayList<>();
      this.zoomListeners = new ArrayList<>();
      this.attributes = new LinkedHashMap<>();
   }

   /**
    * Listeners fire in registration order; adding one twice makes it fire twice, and remove drops
    * only the first occurrence.
    */
   public final void addTapListener(MapCanvas.LayerEventListener listener) {
      Intrinsics.checkNotNullParameter(listener, "l");
      this.tapListeners.add(listener);
   }

   public final void removeTapListener(MapCanvas.LayerEventListener listener) {
      Intrinsics.checkNotNullParameter(listener, "l");
      this.tapListeners.remove(listener);
   }

   public final void addLongPressListener(MapCanvas.LayerListener listener) {
      Intrinsics.checkNotNullParameter(listener, "l");
      this.longPressListeners.add(listener);
   }

   public final void removeLongPressListener(MapCanvas.LayerListener listener) {
      Intrinsics.checkNotNullParameter(listener, "l");
      this.longPressListeners.remove(listener);
   }

   public final void addMarkerListener(MapCanvas.LayerCallback listener) {
      Intrinsics.checkNotNullParameter(listener, "l");
      this.markerListeners.add(listener);
   }

   public final void removeMarkerListener(MapCanvas.LayerCallback listener) {
      Intrinsics.checkNotNullParameter(listener, "l");
      this.markerListeners.remove(listener);
   }

   public final void addZoomListener(MapCanvas.ZoomListener listener) {
      Intrinsics.checkNotNullParameter(listener, "l");
      this.zoomListeners.add(listener);
   }

   public final void removeZoomListener(MapCanvas.ZoomListener listener) {
      Intrinsics.checkNotNullParameter(listener, "l");
      this.zoomListeners.remove(listener);
   }

   protected final void setNoMove(boolean noMove) {
      this.noMove = noMove;
   }

   protected final boolean isNoMove() {
      return this.noMove;
   }

   protected final void setVisible(boolean visible) {
      this.visible = visible;
   }

   protected final boolean isVisible() {
      return this.visible;
   }

   protected final Context getContext() {
      return this.context;
   }

   protected final Map<String, Object> getAttributes() {
      return this.attributes;
   }

   protected final MapCanvas.MapCanvasListener getReadyListener() {
      return this.readyListener;
   }

   public abstract void snapshot(File file, Function0<Unit> onError, Function1<? super Bitmap, Unit> onBitmap);

   public abstract void clearMap();

   public abstract float getZoomLevel();

   public abstract void removeLabel(String name);

   public abstract void setLayerVisible(String name, boolean visible);

   public abstract void panTo(double lat, double lng);

   public abstract void moveCamera(double lat, double lng, float zoom);

   public abstract void addMarker(String name, String title, int color, boolean visible);

   public abstract void fitLayers(List<String> names);

   public abstract VisibleBounds getVisibleBounds();

   public abstract void fitAll();

   public abstract void onDestroy();

   public abstract void clearOverlays();

   public abstract void onPause();

   public abstract void onResume();

   protected abstract void drawPolyline(String name, List<? extends CoordTransform.LatLng2> pts, int color, float width, int zIndex, boolean dashed);

   protected abstract void drawPolylines(String name, List<? extends List<? extends CoordTransform.LatLng2>> lines, int strokeColor, float strokeWidth, int fillColor, int zIndex);

   protected abstract void drawPolygon(String name, List<? extends CoordTransform.LatLng2> pts, int strokeColor, float strokeWidth, int fillColor, int zIndex);

   public abstract void drawLabel(String name, double lat, double lng, String text, int color);

   public abstract void drawCircle(String name, double lat, double lng, int color, int size);

   public abstract List<String> getMarkerIdsAt(CoordTransform.LatLng2 pt);

   public abstract ScreenPoint createPoint(double lat, double lng);

   public abstract CoordTransform.LatLng2 getCenter();

   /**
    * Called by subclasses on a tap. Listeners must not add or remove tap listeners inside onTap,
    * since the ArrayList iterator would then throw ConcurrentModificationException.
    */
   protected final void notifyTap(CoordTransform.LatLng2 pt) {
      Intrinsics.checkNotNullParameter(pt, "pt");
      Iterator<MapCanvas.LayerEventListener> iterator = this.tapListeners.iterator();

      while(iterator.hasNext()) {
         iterator.next().onTap(pt);
      }

   }

   /**
    * Same contract as notifyTap, for long presses.
    */
   protected final void notifyLongPress(CoordTransform.LatLng2 pt) {
      Intrinsics.checkNotNullParameter(pt, "pt");
      Iterator<MapCanvas.LayerListener> iterator = this.longPressListeners.iterator();

      while(iterator.hasNext()) {
         iterator.next().onLongPress(pt);
      }

   }

   /**
    * Same contract as notifyTap, for marker ids.
    */
   protected final void notifyMarker(String marker) {
      Intrinsics.checkNotNullParameter(marker, "marker");
      Iterator<MapCanvas.LayerCallback> iterator = this.markerListeners.iterator();

      while(iterator.hasNext()) {
         iterator.next().onMarker(marker);
      }

   }

   /**
    * Same contract as notifyTap, for zoom changes.
    */
   protected final void notifyZoom(float zoom) {
      Iterator<MapCanvas.ZoomListener> iterator = this.zoomListeners.iterator();

      while(iterator.hasNext()) {
         iterator.next().onZoom(zoom);
      }

   }

   public final MutableLiveData<CoordTransform.LatLng2> getStateLiveData() {
      return this.stateLiveData;
   }

   public void onEnter() {
   }

   public void onExit() {
   }

   /**
    * Default-argument bridge: bit 8 in mask means lineWidth was omitted and becomes 3.0; a
    * non-null handler is rejected with UnsupportedOperationException.
    */
   public static void drawLineWithDefaults(MapCanvas canvas, String name, List pts, int start, float lineWidth, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: drawLine");
      } else {
         if ((mask & 8) != 0) {
            lineWidth = 3.0F;
         }

         canvas.drawLineWithWidth(name, pts, start, lineWidth);
      }
   }

   /**
    * start is passed on in drawPolyline's colour position, at zIndex 100; mask 32 forces dashed
    * off.
    */
   public final void drawLineWithWidth(String name, List<? extends CoordTransform.LatLng2> pts, int start, float lineWidth) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(pts, "pts");
      drawLinesWithDefaults(this, name, pts, start, lineWidth, 100, false, 32, (Object)null);
   }

   /**
    * Bit 32 in mask replaces dashed with false; every helper in this class passes 32, so the lines
    * they draw are solid.
    */
   public static void drawLinesWithDefaults(MapCanvas canvas, String name, List pts, int start, float lineWidth, int zIndex, boolean dashed, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: drawLines");
      } else {
         canvas.drawPolyline(name, pts, start, lineWidth, zIndex, (mask & 32) != 0 ? false : dashed);
      }
   }

   /**
    * Removes "____0" through "____" + (pointCount - 1) and resets the count; with a count of 0 no
    * removeLabel call is made.
    */
   public final void clearLabels() {
      int count = this.pointCount;
      if (count > 0) {
         int index = 0;

         while(true) {
            String str = Intrinsics.stringPlus("____", index);
            int next = index + 1;
            this.removeLabel(str);
            if (next >= count) {
               break;
            }

            index = next;
         }
      }

      this.pointCount = 0;
   }

   /**
    * A null bundle, as on a first start, leaves noMove unchanged.
    */
   protected final void restoreState(Bundle state) {
      if (state != null) {
         this.setNoMove(state.getBoolean("noMove"));
      }

   }

   /**
    * Writes the one flag restoreState reads back; an override that skips this call loses noMove
    * across recreation.
    */
   public void saveState(Bundle outState) {
      Intrinsics.checkNotNullParameter(outState, "outState");
      outState.putBoolean("noMove", this.noMove);
   }

   // Label names are "____" followed by the point index
   public final int getIndexFromName(String name) {
      Intrinsics.checkNotNullParameter(name, "name");

      try {
         if (StringsKt.startsWith(name, "____", false)) {
            String suffix = name.substring(4);
            Intrinsics.checkNotNullExpressionValue(suffix, "(this as java.lang.String).substring(startIndex)");
            return Integer.parseInt(suffix);
         } else {
            return -1;
         }
      } catch (NumberFormatException e) {
         return -1;
      }
   }

   // Draws a numbered label per point and removes labels left over from a longer previous list
   public final void updateLabels(List<? extends CoordTransform.LatLng2> pts) {
      Intrinsics.checkNotNullParameter(pts, "pts");
      int index = 0;

      int next;
      // Label i is named "____" + i but shows i + 1, so the first point reads "1".
      for(Iterator<? extends CoordTransform.LatLng2> iterator = pts.iterator(); iterator.hasNext(); index = next) {
         CoordTransform.LatLng2 latlng = iterator.next();
         next = index + 1;
         this.drawLabel(Intrinsics.stringPlus("____", index), latlng.lat, latlng.lng, String.valueOf(next), 2130755583);
      }

      int size = pts.size();
      int count = this.pointCount;
      // Surplus labels are removed only when the list shrank. E.g. 5 labels before and 3 points
      // now: ____0 to ____2 are redrawn, ____3 and ____4 are removed, and pointCount becomes 3.
      if (size < count) {
         int labelIndex = size;

         while(true) {
            String str = Intrinsics.stringPlus("____", labelIndex);
            next = labelIndex + 1;
            this.removeLabel(str);
            if (next >= count) {
               break;
            }

            ++labelIndex;
         }
      }

      this.pointCount = pts.size();
   }

   /**
    * Only the stroke width depends on visible (2 or 0). zIndex 30 puts barriers above highlights
    * (10) and summaries (5) but below lines (100 and 110).
    */
   public final void drawBarrier(String name, List<? extends CoordTransform.LatLng2> barrier, boolean visible) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(barrier, "barrier");
      this.drawPolygon(name, barrier, -1, visible ? 2.0F : 0.0F, MapCanvas.Colors.INSTANCE.getPaleGreen(), 30);
   }

   /**
    * Same pattern as drawBarrier, at zIndex 10.
    */
   public final void drawHighlight(String name, List<? extends CoordTransform.LatLng2> block, boolean visible) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(block, "block");
      this.drawPolygon(name, block, -1, visible ? 2.0F : 0.0F, 2135653887, 10);
   }

   /**
    * Always outlined in yellow at width 2, over a translucent yellow fill, at 5, the lowest zIndex
    * used here.
    */
   public final void drawSummary(String name, List<? extends CoordTransform.LatLng2> block) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(block, "block");
      this.drawPolygon(name, block, MapCanvas.Colors.INSTANCE.getYellow(), 2.0F, MapCanvas.Colors.INSTANCE.getTranslucentYellow(), 5);
   }

   /**
    * Width 6 at zIndex 110, the highest used here, so routes sit above tracks and other lines at
    * 100.
    */
   public final void drawRoute(String name, List<? extends CoordTransform.LatLng2> pts) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(pts, "pts");
      drawLinesWithDefaults(this, name, pts, -16711936, 6.0F, 110, false, 32, (Object)null);
   }

   /**
    * Thin line, width 2, at the common line zIndex 100.
    */
   public final void drawTrack(String name, List<? extends CoordTransform.LatLng2> pts) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(pts, "pts");
      drawLinesWithDefaults(this, name, pts, -1, 2.0F, 100, false, 32, (Object)null);
   }

   /**
    * Draws several lines as one named overlay with the stroke and fill values that drawHighlight
    * uses, at zIndex 10.
    */
   public final void drawMultiLine(String name, List<? extends List<? extends CoordTransform.LatLng2>> pts) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(pts, "block");
      this.drawPolylines(name, pts, -1, 2.0F, 2135653887, 10);
   }

   public final void drawColoredLine(String name, List<? extends CoordTransform.LatLng2> pts, int start, float lineWidth) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(pts, "pts");
      drawLinesWithDefaults(this, name, pts, start, lineWidth, 100, false, 32, (Object)null);
   }

   /**
    * Same as drawTrack but 3 wide and in its own fixed colour.
    */
   public final void drawWarningLine(String name, List<? extends CoordTransform.LatLng2> pts) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(pts, "pts");
      drawLinesWithDefaults(this, name, pts, -65536, 3.0F, 100, false, 32, (Object)null);
   }

   /**
    * JPEG at quality 80; returns compress's own result, or false if opening, flushing or closing
    * the file throws IOException.
    */
   protected final boolean saveBitmap(Bitmap bitmap, File file) {
      Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      Intrinsics.checkNotNullParameter(file, "file");
      boolean result = false;

      try {
         FileOutputStream fos = new FileOutputStream(file);
         result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
         fos.flush();
         fos.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return result;
   }

   // Pin-shaped marker: a circle with a point at the bottom and the title centred in the circle
   protected final Bitmap createMarkerBitmap(String text, int bgColor) {
      Intrinsics.checkNotNullParameter(text, "title");
      Paint paint = new Paint();
      // Circle diameter: 24 dp converted to pixels by dpToPx.
      float size = ContextUtilsKt.dpToPx(this.context, 24.0F);
      // 1.207 is 0.5 + 0.707, so the tip lies 0.707 * size, i.e. radius * √2, below the circle's
      // centre; e.g. size 48 px gives h ≈ 57.9 and a 48 x 57 bitmap after the int cast.
      double h = (double)size * 1.207D;
      Bitmap bitmap = Bitmap.createBitmap((int)size, (int)h, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(bgColor);
      Path path = new Path();
      float halfSize = size / 2.0F;
      float SIN45 = 0.707F;
      // u is the offset from the centre to the circle point at 135 degrees, lower left in
      // Android's y-down angles.
      float u = halfSize * SIN45;
      path.moveTo(halfSize, (float)h);
      path.lineTo(halfSize - u, halfSize + u);
      // The arc starts at 135 degrees and sweeps 270 clockwise to 45 degrees (lower right), and
      // close() draws the second edge back to the tip. Because the tip is radius * √2 from the
      // centre, both edges are tangent to the circle.
      path.arcTo(0.0F, 0.0F, size, size, 135.0F, 270.0F, false);
      path.close();
      canvas.drawPath(path, paint);
      float textSize = size * 0.6F;
      paint.setTextSize(textSize);
      paint.setColor(-1);
      Rect s = new Rect();
      paint.getTextBounds(text, 0, text.length(), s);
      // x centres the measured text bounds, subtracting s.left for the side bearing; the baseline
      // sits half the text height below the circle centre, which centres text without descenders
      // vertically.
      canvas.drawText(text, halfSize - (float)s.width() / 2.0F - (float)s.left, (size + (float)s.height()) / 2.0F, paint);
      Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
      return bitmap;
   }

   public static final class MapCanvasFactory {
      private MapCanvasFactory() {
      }

      public MapCanvasFactory(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Every mode value goes to MapOverlayController unchanged; this method does not branch on
       * it.
       */
      public final MapCanvas create(FrameLayout container, Bundle state, boolean visible, int mode, MapCanvasListener l) {
         Intrinsics.checkNotNullParameter(container, "container");
         Intrinsics.checkNotNullParameter(l, "l");
         // Here mode is passed on unchanged. createForStyle reads mode 1 as the "hi-res" style, the
         // same value as Colors.getHiResMode().
         return (MapCanvas)(new MapOverlayController(container, l, visible, mode, state));
      }

      public final MapCanvas createForStyle(FrameLayout container, Bundle state, boolean visible, int mode, MapCanvasListener l) {
         Intrinsics.checkNotNullParameter(container, "container");
         Intrinsics.checkNotNullParameter(l, "l");
         // Mode 1, the value of Colors.getHiResMode, selects "hi-res"; every other mode, including
         // 0, selects the other style string.
         String style = mode == 1 ? "hi-res" : "mapbox";
         return new MapboxCanvas(container, l, visible, style, state);
      }

      public final MapCanvas createRaster(FrameLayout container, Bundle state, boolean visible, MapCanvasListener l) {
         Intrinsics.checkNotNullParameter(container, "container");
         Intrinsics.checkNotNullParameter(l, "l");
         // Takes no mode and always builds a BasicMapCanvas.
         return new BasicMapCanvas(container, l, visible, state);
      }
   }

   public interface ZoomListener {
      void onZoom(float zoom);
   }

   public interface LayerEventListener {
      void onTap(CoordTransform.LatLng2 pt);
   }

   public interface LayerListener {
      void onLongPress(CoordTransform.LatLng2 pt);
   }

   public interface LayerCallback {
      void onMarker(String marker);
   }

   /**
    * Colours as packed ARGB ints built with android.graphics.Color, read through INSTANCE; NONE is
    * 0, which is fully transparent.
    */
   public static final class Colors {
      public static final MapCanvas.Colors INSTANCE;
      private static final int RED;
      private static final int ORANGE;
      private static final int NONE = 0;
      private static final int YELLOW;
      private static final int TRANSLUCENT_YELLOW;
      private static final int PALE_GREEN;
      /**
       * The value that createForStyle's mode == 1 test matches.
       */
      private static final int HI_RES_MODE = 1;

      private Colors() {
      }

      static {
         MapCanvas.Colors colors = new MapCanvas.Colors();
         INSTANCE = colors;
         RED = Color.rgb(230, 20, 20);
         Color.argb(200, 160, 50, 50);
         // Alpha 200 of 255, about 78% opaque, as for TRANSLUCENT_YELLOW.
         ORANGE = Color.argb(200, 254, 168, 91);
         YELLOW = -256;
         TRANSLUCENT_YELLOW = Color.argb(200, 200, 200, 0);
         PALE_GREEN = -2130823139;
      }

      public final int getNone() {
         return NONE;
      }

      public final int getRed() {
         return RED;
      }

      public final int getOrange() {
         return ORANGE;
      }

      public final int getYellow() {
         return YELLOW;
      }

      public final int getTranslucentYellow() {
         return TRANSLUCENT_YELLOW;
      }

      public final int getPaleGreen() {
         return PALE_GREEN;
      }

      public final int getHiResMode() {
         return HI_RES_MODE;
      }
   }

   /**
    * Stored with the canvas and reachable by subclasses through getReadyListener; this base never
    * calls onReady itself.
    */
   public interface MapCanvasListener {
      void onReady();
   }

   /** The visible area: its north and east edges, then its south and west edges. */
   public static final class VisibleBounds {
      private final double maxLat;
      private final double maxLng;
      private final double minLat;
      private final double minLng;

      /**
       * Values are stored as given; nothing here checks that the max values exceed the min values.
       */
      public VisibleBounds(double maxLat, double maxLng, double minLat, double minLng) {
         this.maxLat = maxLat;
         this.maxLng = maxLng;
         this.minLat = minLat;
         this.minLng = minLng;
      }

      public final double getMaxLat() {
         return this.maxLat;
      }

      public final double getMaxLng() {
         return this.maxLng;
      }

      public final double getMinLat() {
         return this.minLat;
      }

      public final double getMinLng() {
         return this.minLng;
      }
   }
}

/* Stand-in for the AMap SDK (see model/LatLng). */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Overlay;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view: it draws the base tiles, then the polygons, polylines and markers in z order and
 * the my-location dot, and turns a tap into a marker click or a map click (a long press into a
 * long click).
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;
    private long downTime;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the saved camera; the map reports itself loaded once the caller has set it up. */
    public void onCreate(Bundle state) {
        if (state != null && state.containsKey("amap.camera")) {
            double[] c = state.getDoubleArray("amap.camera");
            map.restoreCamera(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], 0f, (float) c[3]));
        }
        new Handler(Looper.getMainLooper()).post(map::onLoaded);
    }

    public void onSaveInstanceState(Bundle out) {
        CameraPosition c = map.getCameraPosition();
        out.putDoubleArray("amap.camera", new double[]{c.target.latitude, c.target.longitude, c.zoom, c.bearing});
    }

    /**
     * Empty in this stub, whereas the AMap SDK's MapView.onResume resumes drawing the map; onPause
     * below is likewise empty here instead of pausing it.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            downTime = e.getEventTime();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(e.getX() - downX, e.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            map.tap(e.getX(), e.getY(), e.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout());
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.loadTiles();
    }

    /** Where a marker's icon lies on the screen, from its anchor. */
    Rect iconRect(Marker m) {
        Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap(getResources());
        int w = icon == null ? 0 : icon.getWidth(), h = icon == null ? 0 : icon.getHeight();
        Point p = map.getProjection().toScreenLocation(m.getPosition());
        int left = Math.round(p.x - m.anchorU * w), top = Math.round(p.y - m.anchorV * h);
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        int z = map.tileZoom();
        int[] r = map.visibleTiles(z);
        double size = 256 * Math.pow(2, map.getCameraPosition().zoom - z);
        Point origin = projection.toScreenLocation(new LatLng(85.05112878, -180));
        for (int y = r[1]; y <= r[3]; y++) {
            for (int x = r[0]; x <= r[2]; x++) {
                Bitmap tile = map.cachedTile(z, x, y);
                if (tile == null) continue;
                int left = (int) Math.round(origin.x + x * size), top = (int) Math.round(origin.y + y * size);
                canvas.drawBitmap(tile, null, new Rect(left, top, (int) Math.round(left + size), (int) Math.round(top + size)), null);
            }
        }
        List<Overlay> sorted = new ArrayList<>(map.overlays);
        sorted.sort((a, b) -> Float.compare(a.zIndex, b.zIndex));
        for (Overlay o : sorted) {
            if (o instanceof Polygon) {
                Polygon polygon = (Polygon) o;
                Path path = path(projection, polygon.getPoints(), true);
                for (List<LatLng> hole : polygon.getHoles()) path.addPath(path(projection, hole, true));
                path.setFillType(Path.FillType.EVEN_ODD);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                stroke(canvas, path, polygon.getStrokeColor(), polygon.getStrokeWidth());
            } else if (o instanceof Polyline) {
                Polyline line = (Polyline) o;
                stroke(canvas, path(projection, line.getPoints(), false), line.color, line.width);
            } else if (o instanceof Marker) {
                Marker marker = (Marker) o;
                if (marker.getIcon() != null) canvas.drawBitmap(marker.getIcon().getBitmap(getResources()), null, iconRect(marker), null);
            }
        }
        if (map.myLocation != null) {
            Point p = projection.toScreenLocation(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff2979ff);
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
    }

    private void stroke(Canvas canvas, Path path, int color, float width) {
        if (width <= 0) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }
}

/*
 * Draws map annotations on a transparent layer above a map: colored cells for a geometry list,
 * distance labels for a route, a drone arrow with two flag-driven sectors, and an optional pin at
 * the view center. Geographic points become screen pixels only through the MapCanvas given to
 * setMapCanvas. Until that call, geometries, labels and the drone are skipped, and only the pin
 * can appear. Each setter stores its state and calls invalidate. onDraw then paints geometries,
 * labels, drone and pin in that order, so later items cover earlier ones. The value delivered to
 * onZoom is kept as the rotation applied to the arrow and the cells.
 */
package app.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.ixdenix.ags.repo.net.model.MFGeometry;

import geom.primitive.ScreenPoint;
import app.geo.CoordTransform;
import app.map.MapCanvas;
import ui.ContextUtilsKt;
import ui.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public final class DroneMapOverlay extends View implements MapCanvas.ZoomListener {
    private final Paint fillPaint = new Paint();
    private final Paint strokePaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Path arrowPath = new Path();
    /**
     * Null means no drone is drawn; clearDrone sets it back to null.
     */
    private CoordTransform.LatLng2 dronePosition;
    /**
     * Degrees, negated when applied to the canvas so the drawing counter-rotates by this amount.
     */
    private float rotation;
    private MapCanvas mapCanvas;
    /**
     * Set to 30dp in pixels; it is the sector radius and, divided by 6, the arrow's half-size.
     */
    private float radius;
    /**
     * Rebuilt by drawRoute and drawn each frame at their own projected positions.
     */
    private final List<Label> labels = new ArrayList<>();
    /**
     * Sector bit flags: 0x1 turns the sector on, and 0x8, 0x4, 0x2 pick its color, checked in that
     * order.
     */
    private int sectorFlagsA;
    private int sectorFlagsB;
    /**
     * Added to the arrow's rotation in degrees rather than scaling it; default 20.
     */
    private float arrowScale = 20F;
    /**
     * Values of 4 or more fill the arrow green, lower values red; the default 5 gives green.
     */
    private short lineStyle = 5;
    private List<MFGeometry> geometries;
    /**
     * Multiplier on the pixels-per-meter scale for cell width; scaleY does the same for height.
     */
    private double scaleX;
    private double scaleY;
    private boolean showArrow;
    /**
     * Immutable text anchored at a latitude/longitude, projected anew on every draw.
     */
    private static final class Label {
        private final double lat;
        private final double lng;
        private final String text;

        public final double getLat() {
            return this.lat;
        }

        public final double getLng() {
            return this.lng;
        }

        public final String getText() {
            return this.text;
        }

        public Label(double lat, double lng, String text) {
            this.lat = lat;
            this.lng = lng;
            this.text = text;
        }
    }

    public DroneMapOverlay(Context context) {
        super(context);
        initPaints(context);
    }

    private void initPaints(Context context) {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(10F);
        this.radius = ContextUtilsKt.dpToPx(context, 30F);
        textPaint.setColor(Color.WHITE);

        // 箭头坐标
        float w = this.radius / 6;
        arrowPath.moveTo(0, -w);
        arrowPath.lineTo(-w * 0.8f, w);
        arrowPath.lineTo(0, w * 0.667f);
        arrowPath.lineTo(w * 0.8f, w);
        arrowPath.close();
    }

    /**
     * save/restore confines the translate and rotate to this call, so labels and the pin drawn
     * afterwards are not rotated.
     */
    private final void drawDrone(Canvas canvas, CoordTransform.LatLng2 coordinate) {
        MapCanvas mapCanvas = this.mapCanvas;
        if (mapCanvas != null) {
            ScreenPoint p = mapCanvas.createPoint(coordinate.lat, coordinate.lng);
            canvas.save();
            canvas.translate((float) p.x, (float) p.y);
            canvas.rotate(-rotation + arrowScale);

            // Sectors are painted before the arrow so the arrow stays visible on top of them.
            drawSector(canvas, sectorFlagsA, true);
            drawSector(canvas, sectorFlagsB, false);

            // The 10px stroke is drawn first and the fill over it covers its inner half, leaving a
            // blue rim around the colored body.
            strokePaint.setColor(Color.BLUE);
            canvas.drawPath(this.arrowPath, strokePaint);
            fillPaint.setColor(lineStyle >= 4 ? Color.GREEN : Color.RED);
            canvas.drawPath(arrowPath, fillPaint);
            canvas.restore();
        }
    }

    /**
     * Draws a 120° pie wedge of the given radius around the current origin, only when bit 0x1 is
     * set. For example, 0x9 gives red, 0x5 yellow, 0x3 green and 0x1 alone translucent black,
     * while 0x6 draws nothing.
     */
    private final void drawSector(Canvas canvas, int flag, boolean reversed) {
        if ((flag & 0x1) != 0) {
            int color = Color.argb(80, 0, 0, 0);
            if ((flag & 0x8) != 0) {
                color = Color.argb(100, 200, 0, 0);
            } else if ((flag & 0x4) != 0) {
                color = Color.argb(100, 200, 200, 0);
            } else if ((flag & 0x2) != 0) {
                color = Color.argb(100, 0, 200, 0);
            }
            // Canvas angles start at +x and run clockwise. So 30..150° covers the side behind the
            // arrow's tail (+y), and 210..330° the side ahead of its tip (-y), where flags A are
            // drawn.
            float rev = reversed ? 210F : 30F;
            fillPaint.setColor(color);
            float r = this.radius;
            canvas.drawArc(-r, -r, r, r, rev, 120F, true, fillPaint);
        }
    }

    /**
     * Plain Euclidean distance between two screen points, in pixels.
     */
    private final double distance(ScreenPoint p1, ScreenPoint p2) {
        return Math.sqrt(((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)));
    }

    /**
     * Queues a label only when the geodesic distance is at least 1. It sits at the plain average
     * of the two latitudes and longitudes, and its text is the distance rounded to no decimals
     * plus "m", e.g. 152.6 gives "153m".
     */
    private final void addLinearPoints(CoordTransform.LatLng2 p1, CoordTransform.LatLng2 p2) {
        double d = CoordTransform.geodesicDistance(p1.lat, p1.lng, p2.lat, p2.lng);
        if (!(d < 1.0)) {
            double lat = (p1.lat + p2.lat) / (double) 2;
            double lng = (p1.lng + p2.lng) / (double) 2;
            List<Label> list = labels;
            Label label = new Label(lat, lng, FormatUtils.format(d, 0) + "m");
            list.add(label);
        }
    }

    public final void setSectorFlags(int flagsA, int flagsB, float angleA, float angleB) {
        sectorFlagsA = flagsA;
        sectorFlagsB = flagsB;
        invalidate();
    }

    public final void setArrowStyle(float scale, short lineStyle) {
        arrowScale = scale;
        this.lineStyle = lineStyle;
        invalidate();
    }

    /**
     * The list is kept by reference and read again on every draw.
     */
    public final void setGeometries(List<MFGeometry> geometries, double scaleX,double scaleY) {
        this.geometries = geometries;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        invalidate();
    }

    /**
     * Derives one pixels-per-meter scale from the first geometry by projecting points 0.001° north
     * and east of it. That scale sizes every cell. Example: if 0.001° of latitude spans 111 m and
     * projects 222px away, the scale is 2 px/m, and scaleY = 5 makes each cell 10px tall.
     */
    private final void drawGeometries(Canvas canvas, List<MFGeometry> geometries) {
        MapCanvas mapCanvas = this.mapCanvas;
        if (mapCanvas != null && !geometries.isEmpty()) {
            ScreenPoint ref = mapCanvas.createPoint(geometries.get(0).getLat(), geometries.get(0).getLng());
            ScreenPoint p3 = mapCanvas.createPoint(geometries.get(0).getLat() + 0.001, geometries.get(0).getLng());
            ScreenPoint p4 = mapCanvas.createPoint(geometries.get(0).getLat(), geometries.get(0).getLng() + 0.001);
            double dp1 = CoordTransform.geodesicDistance(geometries.get(0).getLat(), geometries.get(0).getLng(), geometries.get(0).getLat() + 0.001, geometries.get(0).getLng());
            double dp2 = CoordTransform.geodesicDistance(geometries.get(0).getLat(), geometries.get(0).getLng(), geometries.get(0).getLat(), geometries.get(0).getLng() + 0.001);
            // Width uses the east offset and height the north offset, since a degree of longitude
            // and a degree of latitude differ in meters.
            float scaleW = (float) (distance(ref, p4) / dp2 * this.scaleX);
            float scaleH = (float) (distance(ref, p3) / dp1 * this.scaleY);
            for (MFGeometry geo : geometries) {
                ScreenPoint p = mapCanvas.createPoint(geo.getLat(), geo.getLng());
                int color = geo.getProperty();
                // A property of 0 means no color, so that cell is skipped.
                if (color != 0) {
                    canvas.save();
                    canvas.translate((float) p.x, (float) p.y);
                    // Cells are rotated by the same amount as the arrow, without its arrowScale
                    // offset.
                    canvas.rotate(-rotation);
                    fillPaint.setColor(color);
                    canvas.drawRect(-scaleW / 2, -scaleH / 2, scaleW / 2, scaleH / 2, fillPaint);
                    canvas.restore();
                }
            }
        }
    }

    public final void setShowArrow(boolean show) {
        boolean old = showArrow;
        if (old != show) {
            showArrow = show;
            invalidate();
        }
    }

    /**
     * Draws a green teardrop whose tip is exactly at the view center. With size s, the circle has
     * radius s/2 and its center is 0.707·s above the tip. The point (cx−0.354s, cy−0.354s) lies on
     * that circle at 135°, and the 270° arc runs clockwise to 45° before close() returns to the
     * tip.
     */
    private final void drawPin(Canvas canvas) {
        float cx = getMeasuredWidth() / 2F;
        float cy = getMeasuredHeight() / 2F;
        Context context = getContext();
        float size = ContextUtilsKt.dpToPx(context, 24F); // 24dp

        fillPaint.setColor(Color.GREEN);

        Path path = new Path();
        float circleR = size / 2F;
        float offset = circleR * 0.707f; // sin(45)

        path.moveTo(cx, cy);
        path.lineTo(cx - offset, cy - offset);
        path.arcTo(cx - circleR, cy - 1.207f * size, cx - circleR + size, cy - 1.207f * size + size, 135F, 270F, false);
        path.close();

        canvas.drawPath(path, fillPaint);
    }
    /**
     * Labels each segment between consecutive points. When circle is set and there are more than 2
     * points, it starts from the last point, so the closing segment is included. For 3 points that
     * gives (2→0), (0→1), (1→2); otherwise only (0→1), (1→2). Fewer than 2 points leaves the
     * labels empty.
     */
    public final void drawRoute(List<? extends CoordTransform.LatLng2> points, boolean circle) {
        List<Label> list = labels;
        list.clear(); // 不管mapCanvas是否已经ready，edit一定要改
        if (points.size() >= 2) {
            CoordTransform.LatLng2 topLevelComp;
            int topLevelIndex;
            if (circle && points.size() > 2) {
                topLevelComp = points.get(points.size() - 1);
                topLevelIndex = 0;
            } else {
                topLevelComp = points.get(0);
                topLevelIndex = 1;
            }
            int size = points.size();
            for (int index = topLevelIndex; index < size; index++) {
                CoordTransform.LatLng2 p1 = points.get(index);
                addLinearPoints(topLevelComp, p1);
                topLevelComp = p1;
            }
        }
        invalidate();
    }

    @Override
    public void onZoom(float rotation) {
        this.rotation = rotation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<MFGeometry> geoms = geometries;
        if (geoms != null) {
            drawGeometries(canvas, geoms);
        }
        // Raw pixels, so the text does not scale with screen density.
        textPaint.setTextSize(28F);
        for (Label l : this.labels) {
            drawLabel(canvas, l);
        }

        CoordTransform.LatLng2 coordinate = dronePosition;
        if (coordinate != null) {
            drawDrone(canvas, coordinate);
        }
        if (showArrow) {
            drawPin(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    /**
     * Paint's default left alignment puts the text baseline's left end on the projected point.
     */
    private final void drawLabel(Canvas canvas, Label label) {
        MapCanvas mapCanvas = this.mapCanvas;
        if (mapCanvas != null) {
            ScreenPoint p = mapCanvas.createPoint(label.getLat(), label.getLng());
            strokePaint.setColor(Color.WHITE);
            canvas.drawText(label.getText(),(float) p.x, (float) p.y, textPaint);
        }
    }

    public final void clearDrone() {
        dronePosition = null;
        invalidate();
    }

    public final void clearLabels() {
        labels.clear();
        invalidate();
    }

    public final void setDronePosition(CoordTransform.LatLng2 position) {
        dronePosition = position;
        invalidate();
    }

    /**
     * Registers this view for zoom callbacks and seeds the rotation from the canvas; every
     * projection in the draw methods depends on this call.
     */
    public final void setMapCanvas(MapCanvas canvas) {
        mapCanvas = canvas;
        canvas.addZoomListener(this);
        rotation = canvas.getZoomLevel();
    }
}

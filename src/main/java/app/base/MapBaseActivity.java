/*
 * Hosts a map screen. onCreate builds a MapCanvas inside the R.id.box frame, choosing the factory
 * method from the stored map type, then stacks a full-size DroneMapOverlay on top of it. Activity
 * lifecycle calls are forwarded to the canvas, and onReady links the overlay to the canvas once
 * the map reports it is ready. updatePoints draws a route on the overlay. updateCenters keeps one
 * keyed marker per position record on the canvas and uses centerCount to remove markers left over
 * from a longer earlier list.
 */
package app.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.geo.CoordTransform;

import app.map.MapCanvas;

import com.ixdenix.ags.R;

import settings.AppSettings;

import app.video.DroneMapOverlay;

import device.protocol.PosRecord;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;


public abstract class MapBaseActivity extends ToolbarBaseActivity implements MapCanvas.MapCanvasListener {

    /**
     * Passed unchanged to every MapCanvas factory call in onCreate.
     */
    private final boolean mapFlag;

    public DroneMapOverlay droneCanvas;

    /**
     * Number of center markers drawn by the last updateCenters call. Their keys run from
     * _center2_0 to _center2_ followed by centerCount minus one.
     */
    private int centerCount;

    public MapCanvas canvas;

    public MapBaseActivity(int containerId, boolean flag) {
        super(containerId);
        mapFlag = flag;
    }

    // 默认参数构造：mask 的第 2 位置位时 flag 取默认值 false
    public MapBaseActivity(int containerId) {
        this(containerId, false);
    }

    public MapBaseActivity(int containerId, boolean flag, int mask, DefaultConstructorMarker marker) {
        this(containerId, (mask & 2) != 0 ? false : flag);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        getCanvas().saveState(outState);
    }

    @Override
    public void onReady() {
        getDroneCanvas().setMapCanvas(getCanvas());
    }

    public final void updatePoints(List<? extends CoordTransform.LatLng2> pts, boolean flag) {
        Intrinsics.checkNotNullParameter(pts, "pts");
        getDroneCanvas().drawRoute(pts, flag);
    }

    public final void updateCenters(List<? extends PosRecord> centers) {
        Intrinsics.checkNotNullParameter(centers, "centers");
        Iterator<? extends PosRecord> iterator = centers.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            int i = index++;
            PosRecord posRecord = iterator.next();
            Integer resId;
            int size;
            // Records with quality 15 get the fixed marker drawable. Any other quality gets the
            // plain one.
            if (posRecord.quality == 15) {
                resId = R.drawable.center_marker_fixed;
                size = 199;
            } else {
                resId = R.drawable.center_marker;
                size = 198;
            }

            Pair pair = TuplesKt.to(resId, size);
            // w carries the drawable id and h the size chosen above. Both are passed as the last
            // two drawCircle arguments.
            int w = ((Number) pair.getFirst()).intValue();
            int h = ((Number) pair.getSecond()).intValue();
            // Keys come from the list position, not from the record, so a given slot keeps the
            // same key across calls.
            getCanvas().drawCircle("_center2_" + i, posRecord.latitude, posRecord.longitude, w, h);
        }

        int count = centers.size();
        // Clears the slots beyond the new size. With 5 previous markers and 3 new centers, it
        // removes _center2_3 and _center2_4. This check guards the loop, which runs its body once
        // before testing its bound.
        if (count < this.centerCount) {
            int index2 = centers.size();
            while (true) {
                int i = index2;
                ++index2;
                getCanvas().removeLabel("_center2_" + i);

                if (index2 >= centerCount) {
                    break;
                }
            }
        }

        this.centerCount = centers.size();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getCanvas().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getCanvas().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCanvas().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getCanvas().onEnter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getCanvas().onExit();
    }

    /**
     * Fails with UninitializedPropertyAccessException until onCreate has set the canvas, so every
     * lifecycle forward depends on onCreate having run.
     */
    public final MapCanvas getCanvas() {
        MapCanvas current = canvas;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("canvas");
            return null;
        } else {
            return current;
        }
    }

    public final DroneMapOverlay getDroneCanvas() {
        DroneMapOverlay current = droneCanvas;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("droneCanvas");
            return null;
        } else {
            return current;
        }
    }

    public final void setCanvas(MapCanvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "<set-?>");
        this.canvas = canvas;
    }

    public final void setDroneCanvas(DroneMapOverlay droneCanvas) {
        Intrinsics.checkNotNullParameter(droneCanvas, "<set-?>");
        this.droneCanvas = droneCanvas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout box = (FrameLayout) findViewById(R.id.box);
        String mapType = new AppSettings(this).getMapType();
        MapCanvas mapCanvas;
        // The map type selects the factory: google uses the raster factory, h-res the style
        // factory with 1, google.cn the plain factory with 1, and any other value the plain
        // factory with 0.
        switch (mapType) {
            case "google":
                Intrinsics.checkNotNullExpressionValue(box, "box");
                mapCanvas = MapCanvas.FACTORY.createRaster(box, savedInstanceState, mapFlag, this);
                break;
            case "h-res":
                Intrinsics.checkNotNullExpressionValue(box, "box");
                mapCanvas = MapCanvas.FACTORY.createForStyle(box, savedInstanceState, mapFlag, 1, this);
                break;
            case "google.cn":
                Intrinsics.checkNotNullExpressionValue(box, "box");
                mapCanvas = MapCanvas.FACTORY.create(box, savedInstanceState, mapFlag, 1, this);
                break;
            default:
                Intrinsics.checkNotNullExpressionValue(box, "box");
                mapCanvas = MapCanvas.FACTORY.create(box, savedInstanceState, mapFlag, 0, this);
                break;
        }

        this.setCanvas(mapCanvas);
        this.setDroneCanvas(new DroneMapOverlay(this));
        // -1 by -1 is MATCH_PARENT in both directions. Adding the overlay after the map makes it
        // the last child of the frame, so it is drawn over the map.
        this.getDroneCanvas().setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        box.addView(this.getDroneCanvas());
    }
}

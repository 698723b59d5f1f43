/*
 * View model holding plain mutable settings for editing navigation points, together with a
 * route-point list and a callback from the point-editing popup. Setters store values without
 * checks and getters return them as stored, so any range rules are left to callers.
 */
package app.viewmodel;

import com.ixdenix.ags.view.dialog.EditNaviPointPopup;

import route.RoutePoint;
import viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public final class NaviSettings extends BaseViewModel {

    /**
     * getNaviPoints returns this list itself, so callers change it in place; the field is never
     * replaced.
     */
    private List<RoutePoint> naviPoints = new ArrayList<>();

    /**
     * Defaults are one side and 5 percent overlap; the point defaults below are 3.5 spacing, 5
     * altitude and type 0, with units set by callers.
     */
    private int sideCount = 1;
    private int overlapPercent = 5;

    private float pointSpacing = 3.5f;
    private float pointAltitude = 5;
    private int pointType = 0;

    /**
     * Both start at 0, and no check keeps pointIndex below pointCount.
     */
    private int pointCount;
    private int pointIndex;

    private EditNaviPointPopup.PointSettings pointCallback;

    public void setSideCount(int sideCount) {
        this.sideCount = sideCount;
    }

    public void setOverlapPercent(int overlapPercent) {
        this.overlapPercent = overlapPercent;
    }

    public void setPointSpacing(float pointSpacing) {
        this.pointSpacing = pointSpacing;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public void setPointCallback(EditNaviPointPopup.PointSettings pointCallback) {
        this.pointCallback = pointCallback;
    }

    public EditNaviPointPopup.PointSettings getPointCallback() {
        return pointCallback;
    }

    public float getPointAltitude() {
        return pointAltitude;
    }

    public void setPointAltitude(float pointAltitude) {
        this.pointAltitude = pointAltitude;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public int getPointType() {
        return pointType;
    }

    public int getSideCount() {
        return sideCount;
    }

    public int getOverlapPercent() {
        return overlapPercent;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public int getPointCount() {
        return pointCount;
    }

    public float getPointSpacing() {
        return pointSpacing;
    }

    public List<RoutePoint> getNaviPoints() {
        return naviPoints;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public void onRelease() {

    }
}

package maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractParcelable;
import app.parcel.ParcelWriter;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Options for one polygon, sent across a process boundary as a parcel whose field ids are fixed by
 * writeToParcel.
 */
public final class PolygonOptions extends AbstractParcelable {
    public static final Parcelable.Creator<PolygonOptions> CREATOR = new PolygonOptionsCreator();
    private float strokeWidth = 10f;
    private int strokeColor = 0xff000000;
    private int fillColor = 0;
    private float zIndex = 0;
    private boolean visible = true;
    private boolean geodesic = false;
    private boolean clickable = false;
    private int strokeJointType = 0;
    private List<CrcUtils> strokePattern = null;

    /**
     * Mutated in place by addAllPoints and returned as is by getPoints, so callers share this
     * list.
     */
    private final List<LatLng> points;
    /**
     * Holes of the polygon, each one a list of points.
     */
    private final List<List<LatLng>> holes;

    public PolygonOptions() {
        points = new ArrayList<>();
        holes = new ArrayList<>();
    }

    /**
     * Used by the parcel creator; the lists are kept as given, not copied, so a null list here
     * fails on the next addAllPoints or addHole.
     */
    PolygonOptions(List<LatLng> points, List holes, float strokeWidth,
                   int strokeColor, int fillColor, float zIndex, boolean visible,
                   boolean geodesic, boolean clickable, int strokeJointType,
                   List<CrcUtils> strokePattern) {
        this.points = points;
        this.holes = holes;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.zIndex = zIndex;
        this.visible = visible;
        this.geodesic = geodesic;
        this.clickable = clickable;
        this.strokeJointType = strokeJointType;
        this.strokePattern = strokePattern;
    }

    public final int getFillColor() {
        return fillColor;
    }

    /**
     * Sets the color of the inside of the polygon.
     */
    public final PolygonOptions setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public final List<LatLng> getPoints() {
        return points;
    }

    /**
     * Specifies the width of the stroke around the polygon. The default width is 10.
     */
    public final PolygonOptions setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /**
     * Sets the zIndex of the polygon. (Default is 0)
     *
     * @param zIndex the new z-index of the polygon
     * @return this {@code PolygonOptions} object
     */
    public final PolygonOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * Sets the color of the stroke. The default value is 0xff000000.
     */
    public final PolygonOptions setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public final int getStrokeColor() {
        return strokeColor;
    }

    public final float getStrokeWidth() {
        return strokeWidth;
    }

    public final float getZIndex() {
        return zIndex;
    }

    /**
     * Appends in iteration order; duplicates are kept and an empty iterable adds nothing.
     */
    public final PolygonOptions addAllPoints(Iterable<LatLng> points) {
        for (final LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * Returns true if the polygon is clickable.
     */
    public final boolean isClickable() {
        return clickable;
    }

    /**
     * Returns true if the polygon is geodesic.
     */
    public final boolean isGeodesic() {
        return geodesic;
    }

    public final int getStrokeJointType() {
        return strokeJointType;
    }

    /**
     * Returns true if the polygon is visible.
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Copies the hole into a new list, so later changes to the caller's iterable do not reach this
     * polygon.
     */
    public final PolygonOptions addHole(Iterable<LatLng> hole) {
        final ArrayList<LatLng> holeList = new ArrayList<>();
        for (final LatLng point : hole) {
            holeList.add(point);
        }
        holes.add(holeList);
        return this;
    }

    /**
     * Gets the stroke pattern for this polygon, or null (this is the default).
     */
    public final List<CrcUtils> getStrokePattern() {
        return strokePattern;
    }

    /**
     * Field ids 2 to 12 must match what the reading creator expects; reordering the writes is
     * harmless, but changing an id is not.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int objHeader = ParcelWriter.beginObjectHeader(out);
        ParcelWriter.writeTypedList(out, 2, getPoints(), false);
        // Holes are written as a plain list of lists rather than a typed list, since each element
        // is itself a list.
        ParcelWriter.writeList(out, 3, holes, false);
        ParcelWriter.writeFloat(out, 4, getStrokeWidth());
        ParcelWriter.writeInt(out, 5, getStrokeColor());
        ParcelWriter.writeInt(out, 6, getFillColor());
        ParcelWriter.writeFloat(out, 7, getZIndex());
        ParcelWriter.writeBoolean(out, 8, isVisible());
        ParcelWriter.writeBoolean(out, 9, isGeodesic());
        ParcelWriter.writeBoolean(out, 10, isClickable());
        ParcelWriter.writeInt(out, 11, getStrokeJointType());
        // The pattern defaults to null, so the writer must accept a null list here.
        ParcelWriter.writeTypedList(out, 12, getStrokePattern(), false);
        ParcelWriter.endSection(out, objHeader);
    }
}

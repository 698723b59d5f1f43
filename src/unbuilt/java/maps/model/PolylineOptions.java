package maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractParcelable;
import app.parcel.ParcelWriter;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Options for one polyline, parcelled with field ids 2 to 12.
 */
public final class PolylineOptions extends AbstractParcelable{
    public static final Parcelable.Creator<PolylineOptions> CREATOR = new PolylineOptionsCreator();
    private float width = 10.0f;
    private int color = 0xff000000;
    private float zIndex = 0.0f;
    private boolean visible = true;
    private boolean geodesic = false;
    private boolean clickable = false;
    /**
     * Both caps start as an AgsService instance, so they are never null unless the constructor
     * receives null; it keeps the default then.
     */
    private Measurement startCap = new AgsService();
    private Measurement endCap = new AgsService();
    private int jointType = 0;
    /**
     * Null by default, meaning no pattern is set.
     */
    private List<CrcUtils> pattern = null;

    /**
     * Shared with callers through getPoints and mutated by addAllPoints.
     */
    private final List<LatLng> points;

    public PolylineOptions() {
        points = new ArrayList<>();
    }

    /**
     * The points list is kept without copying; passing null breaks a later addAllPoints.
     */
    PolylineOptions(List points, float width, int color, float zIndex,
                    boolean visible, boolean geodesic,
                    boolean clickable, Measurement startCap, Measurement endCap,
                    int jointType, List<CrcUtils> pattern) {
        this.points = points;
        this.width = width;
        this.color = color;
        this.zIndex = zIndex;
        this.visible = visible;
        this.geodesic = geodesic;
        this.clickable = clickable;
        // A null cap from the parcel keeps the default rather than clearing the cap.
        if (startCap != null) {
            this.startCap = startCap;
        }
        if (endCap != null) {
            this.endCap = endCap;
        }
        this.jointType = jointType;
        this.pattern = pattern;
    }

    public final Measurement getEndCap() {
        return endCap;
    }

    public final int getColor() {
        return color;
    }

    /**
     * Returns the type of joint being used for this polyline.
     */
    public final int getJointType() {
        return jointType;
    }

    /**
     * Sets the zIndex of the polyline. (Default is 0)
     *
     * @param zIndex the new z-index of the polyline
     * @return this {@code PolylineOptions} object
     */
    public final PolylineOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * Gets the stroke pattern for this polyline, or null (this is the default).
     */
    public final List<CrcUtils> getPattern() {
        return pattern;
    }

    public final float getWidth() {
        return width;
    }

    public final float getZIndex() {
        return zIndex;
    }

    /**
     * Appends in order and keeps duplicates.
     */
    public final PolylineOptions addAllPoints(Iterable<LatLng> points) {
        for (final LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * Returns true if the polyline is clickable.
     */
    public final boolean isClickable() {
        return clickable;
    }

    /**
     * Returns true if the polyline is geodesic.
     */
    public final boolean isGeodesic() {
        return geodesic;
    }

    public final List<LatLng> getPoints() {
        return points;
    }

    /**
     * Returns true if the polyline is visible.
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Specifies the width of the polyline. The default width is 10.
     */
    public final PolylineOptions setWidth(float width) {
        this.width = width;
        return this;
    }

    /**
     * Specifies the color for the polyline. The default color is 0xff000000.
     */
    public final PolylineOptions setColor(int color) {
        this.color = color;
        return this;
    }

    public final Measurement getStartCap() {
        return startCap;
    }

    /**
     * The ids must stay in step with the reading creator, and the cap fields rely on being
     * non-null.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int objHeader = ParcelWriter.beginObjectHeader(out);
        ParcelWriter.writeTypedList(out, 2, getPoints(), false);
        ParcelWriter.writeFloat(out, 3, getWidth());
        ParcelWriter.writeInt(out, 4, getColor());
        ParcelWriter.writeFloat(out, 5, getZIndex());
        ParcelWriter.writeBoolean(out, 6, isVisible());
        ParcelWriter.writeBoolean(out, 7, isGeodesic());
        ParcelWriter.writeBoolean(out, 8, isClickable());
        ParcelWriter.writeParcelable(out, 9, getStartCap(), flags, false);
        ParcelWriter.writeParcelable(out, 10, getEndCap(), flags, false);
        ParcelWriter.writeInt(out, 11, getJointType());
        ParcelWriter.writeTypedList(out, 12, getPattern(), false);
        ParcelWriter.endSection(out, objHeader);
    }
}

/*
 * Holds marker settings built up by chained setters and writes them to a parcel as numbered fields
 * 2 through 15. MarkerOptionsCreator reads the same ids back and passes them to the
 * package-private constructor. The icon is kept as a BitmapDescriptor but crosses the parcel as
 * the binder of its remote object, and is rebuilt from that binder on the way in. The field
 * initializers apply only to objects made with the public constructor.
 */
package maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractParcelable;
import app.parcel.ParcelWriter;
import wrapper.ObjectWrapper;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerOptions extends AbstractParcelable {
    /**
     * Decodes parcels produced by writeToParcel below; the two must agree on every field id and
     * type.
     */
    public static final Parcelable.Creator<MarkerOptions> CREATOR = new MarkerOptionsCreator();
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private boolean draggable;
    private boolean visible = true;
    private boolean flat = false;
    private float rotation = 0.0f;
    private float infoWindowAnchorU = 0.5f;
    /**
     * Unlike infoWindowAnchorU this has no initializer, so it starts at 0.0.
     */
    private float infoWindowAnchorV;
    private float zIndex = 0.0f;
    private float alpha = 1.0f;

    public MarkerOptions() {}

    /**
     * Parameters follow field ids 2 through 15 in order; MarkerOptionsCreator passes the values it
     * read.
     */
    MarkerOptions(LatLng position, String title, String snippet,
                  IBinder icon, float anchorU, float anchorV, boolean draggable,
                  boolean visible, boolean flat, float rotation, float infoWindowAnchorU,
                  float zIndex, float alpha, float infoWindowAnchorV) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        // The icon arrives as a raw IBinder; it is turned back into an ObjectWrapper interface and
        // wrapped in a new BitmapDescriptor, while a null binder leaves the icon unset.
        this.icon = icon == null ? null : new BitmapDescriptor(ObjectWrapper.Stub.asInterface(icon));
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        this.draggable = draggable;
        this.visible = visible;
        this.flat = flat;
        this.rotation = rotation;
        this.infoWindowAnchorU = infoWindowAnchorU;
        this.zIndex = zIndex;
        this.alpha = alpha;
        this.infoWindowAnchorV = infoWindowAnchorV;
    }

    public final float getAnchorU() {
        return anchorU;
    }

    public final float getAlpha() {
        return alpha;
    }

    public final float getAnchorV() {
        return anchorV;
    }

    public final boolean isFlat() {
        return flat;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final float getInfoWindowAnchorU() {
        return infoWindowAnchorU;
    }

    public final MarkerOptions setPosition(LatLng position) {
        // Position is the one setting checked here; null is rejected, though the field itself
        // starts null until set.
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        return this;
    }

    public final float getRotation() {
        return rotation;
    }

    public final String getSnippet() {
        return snippet;
    }

    /**
     * Specifies the anchor point (u, v) of the marker image.
     * The default anchor is (0.5, 1.0).
     */
    public final MarkerOptions setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    /**
     * Sets the rotation of the marker. By default, the marker is rotated by 0.0
     */
    public final MarkerOptions setRotation(float degrees) {
        rotation = degrees;
        return this;
    }

    /**
     * Specifies the anchor v value of the info window.
     */
    public final MarkerOptions setInfoWindowAnchorV(float v) {
        infoWindowAnchorV = v;
        return this;
    }

    public final String getTitle() {
        return title;
    }

    public final float getInfoWindowAnchorV() {
        return infoWindowAnchorV;
    }

    public final float getZIndex() {
        return zIndex;
    }

    /**
     * Specifies the image to be displayed for this Marker's icon.
     */
    public final MarkerOptions setIcon(BitmapDescriptor icon) {
        // A null icon is accepted and is later written to the parcel as a null binder.
        this.icon = icon;
        return this;
    }

    /**
     * Specifies whether the marker is draggable or not.
     */
    public final MarkerOptions setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public final boolean isDraggable() {
        return draggable;
    }

    public final LatLng getPosition() {
        return position;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // objHeader from beginObjectHeader must be passed to endSection after the last field;
        // every field id below must match a case in MarkerOptionsCreator.
        int objHeader = ParcelWriter.beginObjectHeader(out);
        ParcelWriter.writeParcelable(out, 2, getPosition(), flags, false);
        ParcelWriter.writeString(out, 3, getTitle(), false);
        ParcelWriter.writeString(out, 4, getSnippet(), false);
        // The icon is sent as the binder of its remote object, and a null icon as a null binder;
        // the reader turns the binder back into a BitmapDescriptor.
        ParcelWriter.writeStrongBinder(out, 5, icon == null ? null : this.icon.getRemoteObject().asBinder(), false);
        ParcelWriter.writeFloat(out, 6, getAnchorU());
        ParcelWriter.writeFloat(out, 7, getAnchorV());
        ParcelWriter.writeBoolean(out, 8, isDraggable());
        ParcelWriter.writeBoolean(out, 9, isVisible());
        ParcelWriter.writeBoolean(out, 10, isFlat());
        ParcelWriter.writeFloat(out, 11, getRotation());
        ParcelWriter.writeFloat(out, 12, getInfoWindowAnchorU());
        ParcelWriter.writeFloat(out, 13, getZIndex());
        ParcelWriter.writeFloat(out, 14, getAlpha());
        // infoWindowAnchorV goes last as field 15 though its getter sits elsewhere in the class;
        // only the id matters to the reader.
        ParcelWriter.writeFloat(out, 15, getInfoWindowAnchorV());
        ParcelWriter.endSection(out, objHeader);
    }
}

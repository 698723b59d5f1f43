/*
 * Operations on a map circle: reading its center and radius, changing stroke and fill, removing
 * it, and comparing it with another circle delegate. Unlike the other delegates here, its methods
 * declare no RemoteException.
 */
package app.maps.delegate;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

public interface CircleDelegate extends IInterface {
    void remove();

    LatLng getCenter();

    double getRadius();

    void setStrokeWidth(final float p0);

    int getStrokeColor();

    void setStrokeColor(final int p0);

    void setFillColor(final int p0);

    boolean equalsDelegate(final CircleDelegate p0);
}

/*
 * Interface for a remote factory that turns either a resource id or a bitmap into a
 * wrapper.LocationConfig handle.
 */
package app.maps.delegate;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
    wrapper.LocationConfig fromResource(final int p0) throws RemoteException;

    wrapper.LocationConfig fromBitmap(final Bitmap p0) throws RemoteException;
}

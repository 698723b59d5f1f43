/*
 * Server-side base for polylines. asInterface returns null for a null binder and a same-process
 * PolylineDelegate when one is attached under the polyline descriptor. Otherwise it returns a new
 * PolylineDelegateProxy.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class PolylineDelegateStub extends RemoteStubBase implements PolylineDelegate {
    public static PolylineDelegate asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
        if (queryLocalInterface instanceof PolylineDelegate) {
            return (PolylineDelegate)queryLocalInterface;
        }
        return new app.maps.delegate.PolylineDelegateProxy(binder);
    }

    protected PolylineDelegateStub() {
        super(null);
    }
}

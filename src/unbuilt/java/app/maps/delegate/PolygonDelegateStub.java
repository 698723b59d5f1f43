/*
 * Server-side base for polygons. asInterface returns null for a null binder and a same-process
 * PolygonDelegate when one is attached under the polygon descriptor. Otherwise it returns a new
 * PolygonDelegateProxy.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class PolygonDelegateStub extends RemoteStubBase implements PolygonDelegate {
    public static PolygonDelegate asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolygonDelegate");
        if (queryLocalInterface instanceof PolygonDelegate) {
            return (PolygonDelegate)queryLocalInterface;
        }
        return new app.maps.delegate.PolygonDelegateProxy(binder);
    }

    protected PolygonDelegateStub() {
        super(null);
    }
}

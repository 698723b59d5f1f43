/*
 * Server-side base for the bitmap descriptor factory. Its asInterface returns an implementation
 * attached in the same process when the descriptor matches, and otherwise wraps the binder in a
 * proxy.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BitmapDescriptorFactoryDelegateStub extends RemoteStubBase implements BitmapDescriptorFactoryDelegate {
    public static BitmapDescriptorFactoryDelegate asInterface(final IBinder binder) {
        // A null binder yields null rather than a proxy, so callers must check the result.
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        if (queryLocalInterface instanceof BitmapDescriptorFactoryDelegate) {
            return (BitmapDescriptorFactoryDelegate)queryLocalInterface;
        }
        // Reached when no local interface is attached under this descriptor or the one found is of
        // another type.
        return new app.maps.delegate.BitmapDescriptorFactoryDelegateProxy(binder);
    }

    protected BitmapDescriptorFactoryDelegateStub() {
        super(null);
    }
}

/*
 * Lazily turns an Android drawable resource id into a map icon; drawCircle hands one to the
 * controller's icon cache, so the resource is loaded only on a cache miss.
 */
package app.map;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ResourceIconSupplier extends Lambda<BitmapDescriptor> implements Function0<BitmapDescriptor> {
    final int resId;

    ResourceIconSupplier(int resId) {
        super(0);
        this.resId = resId;
    }

    @Override
    public final BitmapDescriptor invoke() {
        BitmapDescriptor fromResource = BitmapDescriptorFactory.fromResource(this.resId);
        Intrinsics.checkNotNull(fromResource);
        return fromResource;
    }
}

/* Stand-in for the AMap SDK (see model/LatLng). */
package com.amap.api.maps;

import android.location.Location;

/** Feeds the map's my-location layer; the map activates it when that layer is enabled. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}

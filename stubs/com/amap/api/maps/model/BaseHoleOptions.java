/* Stand-in for the AMap SDK (see LatLng). */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A hole cut out of a polygon. */
public abstract class BaseHoleOptions {
    final List<LatLng> points = new ArrayList<>();
}

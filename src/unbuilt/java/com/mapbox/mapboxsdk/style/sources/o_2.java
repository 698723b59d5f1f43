package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * Source of GeoJson features that can be queried with a bound and zoom
 */
public interface o_2 {

  /**
   * Implementations return the features that fall inside the given bounds at the given zoom level.
   */
  FeatureCollection do_(LatLngBounds bounds, int zoom);
}

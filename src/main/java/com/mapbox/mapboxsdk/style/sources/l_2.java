package com.mapbox.mapboxsdk.style.sources;

import java.util.HashMap;

/**
 * Class for abstracting source generation options.
 * <p>
 * Allows optional parameters.
 * </p>
 */
public class l_2 extends HashMap<String, Object> {

  /**
   * Sets the maximum zoom.
   *
   * @param maxZoom maximum zoom
   * @return This
   */
  public l_2 if_(int maxZoom) {
    // The key is the literal "maxzoom". The value is stored as a boxed Integer, and a later call
    // replaces it.
    put("maxzoom", maxZoom);
    return this;
  }
}

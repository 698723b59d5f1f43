/*
 * Holds a tile set description and turns it into a map whose keys are lowercase names. The version
 * and tile list are fixed at construction. Every other field stays null unless assigned, and do_
 * copies only the non-null ones, so a missing key means the field was never set rather than that
 * it holds null.
 */
package com.mapbox.mapboxsdk.style.sources;

import java.util.HashMap;
import java.util.Map;

/**
 * Tile set description; requires the tileJson version and tiles.
 */
public class v_2 {

  private final String tileJsonVersion;
  private final String[] tiles;

  private String name;
  private String description;
  private String version;
  private String attribution;
  private String template;
  private String legend;
  private String scheme;
  private String[] grids;
  private String[] data;
  private Float minZoom;
  private Float maxZoom;
  private Float[] bounds;
  private Float[] center;
  private String encoding;

  /**
   * Because tiles is varargs, a call with no tile arguments stores an empty array, not null, and
   * an array passed in explicitly is kept by reference.
   */
  public v_2(String tileJsonVersion, String... tiles) {
    this.tileJsonVersion = tileJsonVersion;
    this.tiles = tiles;
  }

  // Builds the value map; optional entries are only included when set.
  Map<String, Object> do_() {
    Map<String, Object> values = new HashMap<>();
    values.put("tilejson", tileJsonVersion);
    // The array itself goes into the map, so later changes to the caller's array show up in the
    // returned map too.
    values.put("tiles", tiles);
    if (name != null) {
      values.put("name", name);
    }
    if (description != null) {
      values.put("description", description);
    }
    if (version != null) {
      values.put("version", version);
    }
    if (attribution != null) {
      values.put("attribution", attribution);
    }
    if (template != null) {
      values.put("template", template);
    }
    if (legend != null) {
      values.put("legend", legend);
    }
    if (scheme != null) {
      values.put("scheme", scheme);
    }
    if (grids != null) {
      values.put("grids", grids);
    }
    if (data != null) {
      values.put("data", data);
    }
    // The zoom keys are written as minzoom and maxzoom, not in the camel case of the fields.
    if (minZoom != null) {
      values.put("minzoom", minZoom);
    }
    if (maxZoom != null) {
      values.put("maxzoom", maxZoom);
    }
    if (bounds != null) {
      values.put("bounds", bounds);
    }
    if (center != null) {
      values.put("center", center);
    }
    if (encoding != null) {
      values.put("encoding", encoding);
    }
    return values;
  }
}

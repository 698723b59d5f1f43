/*
 * Converts point lists to and from flat double arrays and route break points to and from strings.
 * Flat arrays hold lat,lng pairs, or lat,lng,alt triples for the 3D forms. In the multi-path
 * forms, the first path is kept even when empty, and any later empty path is dropped. Heights are
 * matched to points by position.
 */
package app.device

import app.geo.CoordTransform.LatLng2 as LatLng
import app.geo.CoordTransform.LatLngAlt
import route.RoutePoint
import geom.primitive.ScreenPoint

/** The path codecs, called as PathCodec.x by their callers. */
object PathCodec {

fun zipWithHeights(ring: List<LatLng>, heights: DoubleArray?): List<LatLngAlt> {
    // A null heights array gives each point altitude 0.0; otherwise heights must have at least as
    // many entries as the ring.
    return ring.mapIndexed { i, c ->
        LatLngAlt(c.lat, c.lng, heights?.get(i) ?: 0.0)
    }
}

fun toDoubleArrays(paths: List<List<LatLng>>): Array<DoubleArray> {
    // Dropping later empty paths means output positions can differ from input positions, e.g. [p0,
    // [], p2] yields two arrays.
    return paths.filterIndexed { index, list -> index == 0 || list.isNotEmpty() }
        .map { toFlatArray2D(it) }
        .toTypedArray()
}

fun toFlatArray2D(latLngs: List<LatLng>): DoubleArray {
    return latLngs.flatMap { listOf(it.lat, it.lng) }.toDoubleArray()
}

fun toPaths2D(a: Array<DoubleArray>?): List<List<LatLng>> {
    if (a == null) return emptyList()
    return a.filterIndexed { index, doubles -> index == 0 || doubles.isNotEmpty() }.map { toPoints2D(it) }
}

fun toFlatArray3D(latLngs: List<LatLngAlt>): DoubleArray {
    return latLngs.flatMap { listOf(it.lat, it.lng, it.alt) }.toDoubleArray()
}

fun toPathsWithHeights(a: Array<DoubleArray>?, h: Array<DoubleArray>?): List<List<LatLngAlt>> {
    if (a == null) return emptyList()
    // heights are looked up by the path's original index
    return a.withIndex().filter { (index, doubles) -> index == 0 || doubles.isNotEmpty() }
        .map { (index, doubles) -> toPoints3DWith(doubles, h?.get(index)) }
}

@JvmStatic
fun toPoints2D(a: DoubleArray): List<LatLng> {
    val outer = mutableListOf<LatLng>()
    // Each pair becomes one point, e.g. [10.0, 20.0, 11.0, 21.0] gives (10,20) and (11,21); an odd
    // length fails on a[i + 1].
    for (i in a.indices step 2) {
        outer.add(LatLng(a[i], a[i + 1]))
    }
    return outer
}

fun toPoints3DWith(a: DoubleArray, h: DoubleArray?): List<LatLngAlt> {
    val outer = mutableListOf<LatLngAlt>()
    for (i in a.indices step 2) {
        // i / 2 turns the array position into the point number, e.g. i = 4 reads h[2].
        outer.add(LatLngAlt(a[i], a[i + 1], h?.get(i / 2) ?: 0.0))
    }
    return outer
}

fun toPoints3D(a: DoubleArray?): List<LatLngAlt> {
    if (a == null) return emptyList()
    val outer = mutableListOf<LatLngAlt>()
    // Reads lat,lng,alt triples, so the length must be a multiple of three.
    for (i in a.indices step 3) {
        outer.add(LatLngAlt(a[i], a[i + 1], a[i + 2]))
    }
    return outer
}

fun parseBreaks(breaks: Array<String>): List<RoutePoint> {
    val list = mutableListOf<RoutePoint>()
    breaks.forEachIndexed {i, r ->
        val o = RoutePoint.parse(r)
        // Indices start at 1, so the first string's point gets index 1.
        o.index = i + 1
        list.add(o)
    }
    return list
}

fun toStrings(breaks: List<RoutePoint>): Array<String> {
    return breaks.map { it.toString() }.toTypedArray()
}
}

/** Flat lat,lng pairs as points of x = lng, y = lat (the graph service's "x y" order). */
fun toPoints(a: DoubleArray): List<ScreenPoint> = PathCodec.toPoints2D(a).map { ScreenPoint(it.lng, it.lat) }

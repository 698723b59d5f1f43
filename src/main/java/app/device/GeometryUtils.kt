package app.device

import geom.primitive.ScreenPoint
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.LinearRing

/** Area of measured shapes in projected metres, through JTS. */
object GeometryUtils {
    private fun ring(factory: GeometryFactory, points: List<ScreenPoint>): LinearRing =
        factory.createLinearRing((points + points[0]).map { Coordinate(it.x, it.y) }.toTypedArray())

    /** The first ring is the outline, the others are holes in it (barriers, poles): the outline's area less theirs. */
    @JvmStatic
    fun computeArea(factory: GeometryFactory, rings: List<List<ScreenPoint>>): Double {
        val outline = factory.createPolygon(ring(factory, rings[0]))
        var holes = factory.createGeometryCollection().union()
        rings.drop(1).filter { it.size >= 3 }.forEach { holes = holes.union(factory.createPolygon(ring(factory, it))) }
        return outline.difference(holes).area
    }
}

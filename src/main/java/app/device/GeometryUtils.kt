package app.device

import geom.primitive.ScreenPoint
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.LinearRing
import org.locationtech.jts.geom.Polygon
import org.locationtech.jts.operation.polygonize.Polygonizer

/** Area and slicing of measured shapes in projected metres, through JTS. */
object GeometryUtils {
    private fun ring(factory: GeometryFactory, points: List<ScreenPoint>): LinearRing =
        factory.createLinearRing((points + points[0]).map { Coordinate(it.x, it.y) }.toTypedArray())

    private fun points(ring: org.locationtech.jts.geom.LineString) =
        ring.coordinates.dropLast(1).map { ScreenPoint(it.x, it.y) }

    /** The first ring is the outline, the others are holes in it (barriers, poles): the outline's area less theirs. */
    @JvmStatic
    fun computeArea(factory: GeometryFactory, rings: List<List<ScreenPoint>>): Double {
        val outline = factory.createPolygon(ring(factory, rings[0]))
        var holes = factory.createGeometryCollection().union()
        rings.drop(1).filter { it.size >= 3 }.forEach { holes = holes.union(factory.createPolygon(ring(factory, it))) }
        return outline.difference(holes).area
    }

    /**
     * The pieces of a block (its outline, then its holes) on either side of the cut from [p1] to
     * [p2], drawn a little past both points; each piece is again an outline and its holes. A cut
     * that crosses nothing gives the block back whole.
     */
    @JvmStatic
    fun slicePolygon(factory: GeometryFactory, p1: ScreenPoint, p2: ScreenPoint, path: List<List<ScreenPoint>>): List<List<List<ScreenPoint>>> {
        val block = factory.createPolygon(ring(factory, path[0]), path.drop(1).filter { it.size >= 3 }.map { ring(factory, it) }.toTypedArray())
        val length = p1.distanceTo(p2)
        if (length == 0.0) return listOf(path)
        val ex = (p2.x - p1.x) / length; val ey = (p2.y - p1.y) / length
        val cut = factory.createLineString(arrayOf(Coordinate(p1.x - ex, p1.y - ey), Coordinate(p2.x + ex, p2.y + ey)))
        val polygonizer = Polygonizer()
        polygonizer.add(block.boundary.union(cut))
        @Suppress("UNCHECKED_CAST")
        val pieces = (polygonizer.polygons as Collection<Polygon>).filter { block.contains(it.interiorPoint) }
        if (pieces.size < 2) return listOf(path)
        return pieces.map { piece -> listOf(points(piece.exteriorRing)) + (0 until piece.numInteriorRing).map { points(piece.getInteriorRingN(it)) } }
    }
}

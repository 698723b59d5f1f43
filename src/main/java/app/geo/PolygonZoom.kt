package app.geo

import geom.primitive.ScreenPoint

/** Checks on a ring of projected points. */
object PolygonZoom {
    /** The ring grown (or, for a negative [factor], shrunk) by [factor] of its size about its mean point. */
    @JvmStatic
    fun zoomPolygon(factor: Double, points: List<ScreenPoint>): List<ScreenPoint> {
        if (points.isEmpty()) return points
        val cx = points.sumOf { it.x } / points.size
        val cy = points.sumOf { it.y } / points.size
        return points.map { ScreenPoint(cx + (it.x - cx) * (1 + factor), cy + (it.y - cy) * (1 + factor)) }
    }

    /** True when two edges that are not neighbours cross or touch; [closed] adds the edge from the last point back to the first. */
    @JvmStatic
    fun isSelfIntersecting(points: List<ScreenPoint>, closed: Boolean): Boolean {
        val n = points.size
        val edges = if (closed) n else n - 1
        for (i in 0 until edges) {
            for (j in i + 1 until edges) {
                // neighbouring edges share a point
                if (j == i + 1 || (closed && i == 0 && j == n - 1)) continue
                if (crosses(points[i], points[(i + 1) % n], points[j], points[(j + 1) % n])) return true
            }
        }
        return false
    }

    private fun side(a: ScreenPoint, b: ScreenPoint, c: ScreenPoint): Int {
        val v = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)
        return if (v > 0) 1 else if (v < 0) -1 else 0
    }

    private fun within(a: ScreenPoint, b: ScreenPoint, c: ScreenPoint) =
        minOf(a.x, b.x) <= c.x && c.x <= maxOf(a.x, b.x) && minOf(a.y, b.y) <= c.y && c.y <= maxOf(a.y, b.y)

    private fun crosses(p1: ScreenPoint, p2: ScreenPoint, q1: ScreenPoint, q2: ScreenPoint): Boolean {
        val d1 = side(q1, q2, p1); val d2 = side(q1, q2, p2)
        val d3 = side(p1, p2, q1); val d4 = side(p1, p2, q2)
        if (d1 * d2 < 0 && d3 * d4 < 0) return true
        return (d1 == 0 && within(q1, q2, p1)) || (d2 == 0 && within(q1, q2, p2)) ||
            (d3 == 0 && within(p1, p2, q1)) || (d4 == 0 && within(p1, p2, q2))
    }
}

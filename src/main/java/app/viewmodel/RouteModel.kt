package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.geo.CoordTransform.LatLng2
import geom.primitive.ScreenPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.geom.GeometryFactory
import route.RoutePoint

/**
 * This program's route planner. A block's outline (the first path) and its barriers (the further
 * paths), the lines' direction ([angle], from the selected edge unless set by hand), their
 * [spacing], each edge's margin ([distances], edge k runs from vertex k to k+1) and the barriers'
 * margin ([offset]) give parallel spray lines inside the margins, cut around the barriers, joined
 * end to end into one route: each line's first point carries its number (segmentId, from 1), its
 * last point is a break point. Mode 3 spaces the lines [scale] times the throw radius [width] and
 * pulls their ends in by half of that. Work is in metres on a flat projection of the outline.
 */
class RouteModel : ViewModel() {
    /** One end of a spray line, in planner metres. */
    class RouteNode(val segment: RouteSegment, val atStart: Boolean)

    /** A piece of one sweep line from [a] to [b]; [order] is its place in the route. */
    class RouteSegment(var a: ScreenPoint, var b: ScreenPoint, val line: Int) {
        var order = 0
    }

    /** Metres east (x) and north (y) of an origin. */
    class Projector(private val origin: LatLng2) {
        /**
         * Metres per degree of latitude. A degree of longitude is this times cosLat, e.g. about
         * 55660 m at 60° latitude.
         */
        private val metresPerDegree = 111319.49
        /**
         * Taken at the origin only: the flat projection holds near the block, and distances drift
         * for points far from it.
         */
        private val cosLat = Math.cos(Math.toRadians(origin.lat))
        fun toPixelFromLatLng(p: LatLng2) =
            ScreenPoint((p.lng - origin.lng) * metresPerDegree * cosLat, (p.lat - origin.lat) * metresPerDegree)
        fun toLatLng(p: ScreenPoint) = LatLng2(origin.lat + p.y / metresPerDegree, origin.lng + p.x / (metresPerDegree * cosLat))
    }

    var selectedIndex = 0
    var spacing = 5f
    var angle = 0
    var width = 10f
    var mode = 0
    var offset = 0f
    var range = 0
    var scale = 1.0
    var density = 1
    var reverse = false
    var distances: MutableList<Float> = ArrayList()
    var startPoint: LatLng2? = null
    /** The outline runs counter-clockwise, as the edges are numbered; otherwise they run on it reversed. */
    var isMileageReady = true
        private set
    var trimedShell: List<ScreenPoint> = emptyList()
    var projector = Projector(LatLng2(0.0, 0.0))
        private set

    val hintLive = MutableLiveData<String?>()
    val naviPointsLive = MutableLiveData<List<RoutePoint>?>()
    val highlightLive = MutableLiveData<List<RoutePoint>?>()
    val angleLive = MutableLiveData<Int>()
    val completeLive = MutableLiveData<Boolean>()
    val samplePointsLive = MutableLiveData<List<LatLng2>?>()
    val linesLive = MutableLiveData<List<List<LatLng2>>>()
    /** The route as planned or as its start was chosen: the navigation route itself. */
    val routeLive: MutableLiveData<List<RoutePoint>?> get() = naviPointsLive

    private var paths: List<List<LatLng2>> = emptyList()
    private var navLines: MutableList<RouteSegment> = ArrayList()
    private var route: List<RoutePoint> = emptyList()
    private var currentNode = 0
    private var job: Job? = null
    private val factory = GeometryFactory()

    /** The block to plan: its outline, then its barriers; [offset] is the barriers' margin. */
    fun updateLines(paths: List<List<LatLng2>>, offset: Float, @Suppress("UNUSED_PARAMETER") lineCount: Int) {
        this.paths = paths
        this.offset = offset
        // The first outline vertex is the origin of all planner metres, so paths[0] must not be
        // empty. Metre values kept from an earlier block (trimedShell, navLines) refer to the old
        // origin.
        projector = Projector(paths[0][0])
        val outline = paths[0].map { projector.toPixelFromLatLng(it) }
        // Shoelace sum with x east and y north: positive for a counter-clockwise outline. The unit
        // square (0,0),(1,0),(1,1),(0,1) gives 2.
        var twiceArea = 0.0
        for (i in outline.indices) {
            val p = outline[i]
            val q = outline[(i + 1) % outline.size]
            twiceArea += p.x * q.y - q.x * p.y
        }
        isMileageReady = twiceArea >= 0
        // Grows to one margin per vertex and never shrinks; edges new to the list start with no
        // margin.
        while (distances.size < outline.size) distances.add(0f)
    }

    /** Plans again; unless [angleSet], the lines run along the selected edge. */
    @JvmOverloads
    fun recalc(angleSet: Boolean = false) {
        if (paths.isEmpty()) return
        if (!angleSet) {
            // Clamped because edges() has exactly one edge per vertex.
            val edge = edges()[selectedIndex.coerceIn(0, paths[0].size - 1)]
            // atan2 counts counter-clockwise from east; the sign is flipped. The result is folded
            // into (-90, 90] because a line and its reverse have the same direction. A westward
            // edge gives -180, then 0.
            var degrees = -Math.toDegrees(Math.atan2(edge[1].y - edge[0].y, edge[1].x - edge[0].x))
            while (degrees > 90) degrees -= 180
            while (degrees <= -90) degrees += 180
            angle = Math.round(degrees).toInt()
            angleLive.postValue(angle)
        }
        // In mode 3 with scale 1.0 and width 10 the lines are 10 m apart.
        val lineSpacing = if (mode == 3) scale * width else spacing.toDouble()
        val lastPoint = startPoint ?: paths[0][0]
        val planJob = PlanNaviByAngleJob(angle, this, distances.map { it.toDouble() }, lineSpacing, lastPoint)
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.Default) { planJob.invoke(this) }
    }

    /** A tap on the map: the route starts at the end nearest it (see [PlanNaviTreeJob]). */
    fun onPointSelected(location: LatLng2) {
        if (route.isEmpty()) return
        val treeJob = PlanNaviTreeJob(location, this)
        // This job is not kept in [job], so recalc does not cancel it.
        viewModelScope.launch(Dispatchers.Default) { treeJob.invoke(this) }
    }

    /** Edges chosen in the remove dialog get no margin and the route is planned again. */
    fun onLinesChanged(selected: List<Int>) {
        // Ids are edge numbers from 1; ids with no edge are ignored.
        for (id in selected) if (id - 1 in distances.indices) distances[id - 1] = 0f
        recalc()
    }

    fun onLinesChangedWithNavi(selected: List<Int>) = onLinesChanged(selected)

    // The outline's edges as PlanFragment numbers them, in metres.
    private fun edges(): List<List<ScreenPoint>> {
        val pts = paths[0].map { projector.toPixelFromLatLng(it) }.toMutableList()
        // Reversed so the edge numbers run counter-clockwise whichever way the outline was drawn.
        if (!isMileageReady) pts.reverse()
        return pts.indices.map { listOf(pts[it], pts[(it + 1) % pts.size]) }
    }

    /** The outline, then the barriers, in metres. */
    fun mode(): List<List<ScreenPoint>> = paths.map { path -> path.map { projector.toPixelFromLatLng(it) } }

    fun rotate(rings: List<List<ScreenPoint>>, cos: Double, sin: Double): List<List<ScreenPoint>> =
        rings.map { ring -> ring.map { turn(it, cos, sin) } }

    private fun turn(p: ScreenPoint, cos: Double, sin: Double) = ScreenPoint(p.x * cos - p.y * sin, p.x * sin + p.y * cos)

    /**
     * The ring is closed by repeating its first point, so it needs at least 3 points. buffer(0)
     * turns a self-crossing ring into a valid polygon.
     */
    private fun polygon(ring: List<ScreenPoint>): Geometry =
        factory.createPolygon((ring + ring[0]).map { Coordinate(it.x, it.y) }.toTypedArray()).buffer(0.0)

    /**
     * The lines across the area left inside each edge's margin and outside each barrier's, one
     * sweep line each spacing from the bottom of the (rotated) area: its pieces' ends in order.
     */
    fun buildLines(rings: List<List<ScreenPoint>>, margins: List<Double>): List<List<ScreenPoint>> {
        var area = polygon(rings[0])
        // Same orientation as edges(), so margins[i] belongs to the edge the dialog shows as
        // number i + 1.
        val outline = if (isMileageReady) rings[0] else rings[0].reversed()
        for (i in outline.indices) {
            val margin = margins.getOrElse(i) { 0.0 }
            if (margin <= 0) continue
            val edge = arrayOf(outline[i], outline[(i + 1) % outline.size]).map { Coordinate(it.x, it.y) }
            // The buffer takes a band [margin] wide from both sides of the edge. The outer half
            // already lies outside the area.
            area = area.difference(factory.createLineString(edge.toTypedArray()).buffer(margin))
        }
        for (barrier in rings.drop(1).filter { it.size >= 3 }) {
            area = area.difference(polygon(barrier).buffer(offset.toDouble()))
        }
        if (area.isEmpty) throw IllegalStateException("no area inside the margins")
        var largest = area.getGeometryN(0)
        for (i in 1 until area.numGeometries) if (area.getGeometryN(i).area > largest.area) largest = area.getGeometryN(i)
        trimedShell = (largest as org.locationtech.jts.geom.Polygon).exteriorRing.coordinates.dropLast(1).map { ScreenPoint(it.x, it.y) }
        val step = if (mode == 3) scale * width else spacing.toDouble()
        val env = area.envelopeInternal
        val lines = ArrayList<List<ScreenPoint>>()
        // The first line lies half a step above the bottom. With minY 0, maxY 23 and step 5 the
        // lines run at 2.5, 7.5, 12.5, 17.5 and 22.5.
        var y = env.minY + step / 2
        while (y < env.maxY) {
            // Reaches 1 m past the envelope so each sweep crosses the whole area.
            val sweep = factory.createLineString(arrayOf(Coordinate(env.minX - 1, y), Coordinate(env.maxX + 1, y)))
            val cut = area.intersection(sweep)
            val pieces = (0 until cut.numGeometries).map { cut.getGeometryN(it) }
                .filter { it.coordinates.size >= 2 }.sortedBy { it.envelopeInternal.minX }
            val ends = ArrayList<ScreenPoint>()
            for (piece in pieces) {
                ends.add(ScreenPoint(piece.envelopeInternal.minX, y))
                ends.add(ScreenPoint(piece.envelopeInternal.maxX, y))
            }
            if (ends.isNotEmpty()) lines.add(ends)
            y += step
        }
        if (lines.isEmpty()) throw IllegalStateException("the area is narrower than the spacing")
        return lines
    }

    /** The shortest piece of a line worth flying: half the spacing. */
    fun distances(@Suppress("UNUSED_PARAMETER") line: List<ScreenPoint>, width: Double): Double = width / 2

    fun updateGuides(guide: List<ScreenPoint>) {
        highlightLive.postValue(guide.map { projector.toLatLng(it).let { p -> RoutePoint(p.lat, p.lng, false, 0) } })
    }

    fun toLatLngs(line: List<ScreenPoint>): List<LatLng2> = line.map { projector.toLatLng(it) }

    /** The pieces of the lines at least [minDistance] long. */
    fun filterLines(lines: List<List<ScreenPoint>>, minDistance: Double, @Suppress("UNUSED_PARAMETER") width: Double): List<RouteSegment> {
        val segments = ArrayList<RouteSegment>()
        lines.forEachIndexed { index, ends ->
            for (k in 0 until ends.size / 2) {
                val a = ends[2 * k]
                val b = ends[2 * k + 1]
                // b.x - a.x is a piece's length only while the lines are still horizontal, before
                // rotateNavs.
                if (b.x - a.x >= minDistance) segments.add(RouteSegment(a, b, index))
            }
        }
        return segments
    }

    fun storeNavLines(segments: List<RouteSegment>) {
        navLines = ArrayList(segments)
    }

    fun navLines(): MutableList<RouteSegment> = navLines

    /**
     * Orders the pieces so that the route sweeps one part of the area at a time: a piece follows
     * the piece of the line before that overlaps it, while that is the only one; where a barrier
     * parts the lines or joins them, a new part starts. Each piece runs opposite to the one before.
     */
    fun connectLines(segments: MutableList<RouteSegment>, @Suppress("UNUSED_PARAMETER") width: Double) {
        val parts = ArrayList<MutableList<RouteSegment>>()
        val byLine = segments.groupBy { it.line }
        var open = HashMap<RouteSegment, MutableList<RouteSegment>>()
        for (line in byLine.keys.sorted()) {
            val next = HashMap<RouteSegment, MutableList<RouteSegment>>()
            val previous = byLine[line - 1].orEmpty()
            for (s in byLine.getValue(line)) {
                val above = previous.filter { overlaps(it, s) }
                // A piece joins a part only when exactly one piece of the line before overlaps it,
                // and that piece overlaps nothing else on this line. A line with no pieces ends
                // every part.
                val part = above.singleOrNull()?.takeIf { p -> byLine.getValue(line).count { overlaps(p, it) } == 1 }?.let { open[it] }
                val target = part ?: ArrayList<RouteSegment>().also { parts.add(it) }
                target.add(s)
                next[s] = target
            }
            open = next
        }
        var order = 0
        var last: ScreenPoint? = null
        for (part in parts) {
            for (s in part) {
                val here = last
                // Each piece starts at its end nearer the last piece's end, so the route zigzags.
                // The very first piece keeps its left-to-right direction.
                if (here != null && dist(here, s.b) < dist(here, s.a)) {
                    val a = s.a
                    s.a = s.b
                    s.b = a
                }
                s.order = order++
                last = s.b
            }
        }
        segments.sortWith(OrderComparator())
    }

    /**
     * Overlap of the x ranges; pieces that only touch count as overlapping.
     */
    private fun overlaps(p: RouteSegment, q: RouteSegment) =
        Math.min(p.a.x, p.b.x) <= Math.max(q.a.x, q.b.x) && Math.min(q.a.x, q.b.x) <= Math.max(p.a.x, p.b.x)

    private fun dist(p: ScreenPoint, q: ScreenPoint) = Math.hypot(p.x - q.x, p.y - q.y)

    fun rotateNavs(segments: List<RouteSegment>, cos: Double, sin: Double) {
        for (s in segments) {
            s.a = turn(s.a, cos, sin)
            s.b = turn(s.b, cos, sin)
        }
    }

    /** Pulls each line's ends in by half of [trim] and drops the lines shorter than [trim]. */
    fun applyTrimLines(ends: List<RouteNode>, trim: Double) {
        val trimmed = HashSet<RouteSegment>()
        for (node in ends) {
            val s = node.segment
            val length = dist(s.a, s.b)
            // Once one end has moved in, trim / 2 is added back, so both ends are tested against
            // the piece's first length. Take trim 10: a 12 m piece keeps 2 m. An 8 m piece is
            // removed at its first end, and removing it again at the second end changes nothing.
            val full = if (s in trimmed) length + trim / 2 else length
            if (full < trim) {
                navLines.remove(s)
                continue
            }
            val f = trim / 2 / length
            val dx = (s.b.x - s.a.x) * f
            val dy = (s.b.y - s.a.y) * f
            if (node.atStart) s.a = ScreenPoint(s.a.x + dx, s.a.y + dy) else s.b = ScreenPoint(s.b.x - dx, s.b.y - dy)
            trimmed.add(s)
        }
    }

    /** The route from the planned lines, started at the end nearest [lastPoint]. */
    fun planCompleted(lastPoint: LatLng2) {
        if (mode == 3) {
            BlockListConsumer(this).invoke(navLines.flatMap { listOf(RouteNode(it, true), RouteNode(it, false)) })
        }
        val points = ArrayList<RoutePoint>()
        var id = 1
        for (s in navLines) {
            val a = projector.toLatLng(s.a)
            val b = projector.toLatLng(s.b)
            // Line numbers start at 1; each line's end is marked as a break point.
            points.add(RoutePoint(a.lat, a.lng, false, 0).also { it.segmentId = id++ })
            points.add(RoutePoint(b.lat, b.lng, false, 0).also { it.isBreakPoint = true })
        }
        route = points
        if (points.isEmpty()) {
            completeLive.postValue(false)
            naviPointsLive.postValue(null)
            return
        }
        currentNode = 0
        // A new plan is shown flown forward from whichever end is nearer [lastPoint].
        reverse = false
        val p = projector.toPixelFromLatLng(lastPoint)
        selectNode(nearestNodeIndex(p))
        val selected = selectRoute(currentNode, reverse)
        var length = 0.0
        // Sums every hop between consecutive points, so the length includes the moves between
        // lines.
        for (i in 1 until selected.size) {
            length += dist(projector.toPixelFromLatLng(selected[i - 1]), projector.toPixelFromLatLng(selected[i]))
        }
        hintLive.postValue("${navLines.size} lines, ${Math.round(length)} m")
        naviPointsLive.postValue(selected)
        completeLive.postValue(true)
    }

    // The route's two ends: its first point and its last.
    private fun nodes(): List<RoutePoint> = if (route.isEmpty()) emptyList() else listOf(route.first(), route.last())

    fun nearestNodeIndex(p: ScreenPoint): Int {
        val nodes = nodes()
        // With no route there are no ends and index 0 is returned.
        return nodes.indices.minByOrNull { dist(projector.toPixelFromLatLng(nodes[it]), p) } ?: 0
    }

    fun currentNodeIndex(): Int = currentNode

    fun selectNode(index: Int) {
        currentNode = index
        samplePointsLive.postValue(nodes().getOrNull(index)?.let { listOf<LatLng2>(it) })
    }

    /** The route flown from node [index]; [reverse] flies it from the other end. */
    fun selectRoute(index: Int, reverse: Boolean): List<RoutePoint> {
        // Node 0 flies forward and node 1 backward; [reverse] swaps the two.
        if ((index == 1) == reverse) return route
        // Flown backwards, each line starts where it ended before.
        val points = ArrayList<RoutePoint>()
        var id = 1
        // The line numbers restart from 1 in the backward order.
        for (k in route.size / 2 - 1 downTo 0) {
            val start = route[2 * k + 1]
            val end = route[2 * k]
            points.add(RoutePoint(start.lat, start.lng, false, 0).also { it.segmentId = id++ })
            points.add(RoutePoint(end.lat, end.lng, false, 0).also { it.isBreakPoint = true })
        }
        return points
    }
}

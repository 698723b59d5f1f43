/*
 * Tracks progress along a loaded route. loadTrack stores the route points, per-segment pixel
 * lengths and a sprayed area. trackPoints holds the part already flown and ends at a break point
 * inside a segment. fly moves that break point by projecting a tapped position onto one segment
 * off the main thread. createSortie packs segment, cursor and progress into the sortie's
 * additional string and rebuilds the track, and updateFromInfo reads that string back. Each change
 * posts a copy of trackPoints to the caller's LiveData, and publishTrack, fly and updateFromInfo
 * return early while points is null, so loadTrack must run first.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.geo.CoordTransform.LatLng2
import app.geo.CoordTransform.PixelProjector
import com.ixdenix.ags.model.Sortie
import device.protocol.BkRecord
import geom.primitive.Line2D
import geom.primitive.ScreenPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import route.RoutePoint

class TaskModel {

    private var area = 0f
    private var points: List<LatLng2>? = null
    private lateinit var converter: PixelProjector

    private val vectors = ArrayList<ScreenPoint>()
    private val segmentLengths = ArrayList<Double>()
    private val trackPoints = ArrayList<LatLng2>()

    private var cursor = 0
    private var segmentIndex = 0
    private var elapsed = 0f
    private var progress: Double = 0.0
    private var selectedIndex: Int = -1

    private lateinit var breakPt: LatLng2

    private var taskId = 0L

    private var busy: Boolean = false
    var sprayOn: Boolean = false
    var params: BkRecord? = null
    private var speed = 0f


    /**
     * Rebuilds the flown track so it stops fraction of the way along the segment ending at route
     * index segmentIndex. For example, segmentIndex 3 and fraction 0.5 gives route points 0 to 2
     * plus the midpoint of points 2 and 3 as breakPt, with this.segmentIndex 2 and cursor 3. The
     * interpolation is linear in latitude and longitude, not in pixels.
     */
    private fun buildTrackAt(
        points: List<LatLng2>,
        segmentIndex: Int,
        fraction: Double
    ) {
        val trackPoints = trackPoints
        trackPoints.clear()
        // A selection of -1 never equals a valid fly position, so the next fly call always
        // rebuilds the track tail.
        selectedIndex = -1
        if (segmentIndex <= 0) {
            // 从起点开始时航迹保持为空
            cursor = 0
            this.segmentIndex = 0
            elapsed = 0f
            breakPt = points[0]
        } else {
            this.segmentIndex = segmentIndex - 1
            elapsed = fraction.toFloat()
            cursor = segmentIndex
            val start = points[segmentIndex - 1]
            val end = points[segmentIndex]
            breakPt = LatLng2(
                start.lat + (end.lat - start.lat) * fraction,
                start.lng + (end.lng - start.lng) * fraction
            )
            for (i in 0..this.segmentIndex) {
                trackPoints.add(points[i])
            }
            trackPoints.add(breakPt)
        }
    }

    fun clearVectors() {
        vectors.clear()
        segmentLengths.clear()
    }


    /**
     * Setting sprayOn makes later fly calls return at once; the last track point is then replaced
     * by the route's first point before the copy is posted.
     */
    fun publishTrack(track: MutableLiveData<List<LatLng2>>) {
        val points = points ?: return
        sprayOn = true
        cursor = points.lastIndex
        if (trackPoints.isNotEmpty()) {
            trackPoints[trackPoints.lastIndex] = points.first()
        }
        track.postValue(ArrayList<LatLng2>().apply { addAll(trackPoints) })
    }

    fun fly(lat: Double, lng: Double, position: Int, track: MutableLiveData<List<LatLng2>>) {
        val pts = points ?: return
        if (busy) return
        // Positions at or before segmentIndex are rejected, so the break point cannot move back
        // into a segment that buildTrackAt already restored.
        if (sprayOn || position <= 0 || position >= pts.size || position <= segmentIndex) return
        // busy drops further taps until the launched projection finishes and clears it.
        busy = true
        GlobalScope.launch(Dispatchers.IO) {
            // Only a new segment rebuilds the tail: the old break point is dropped, the track is
            // trimmed or filled to route points 0 to position-1, and a placeholder is appended
            // that the projected point below overwrites.
            if (position != selectedIndex) {
                if (trackPoints.isNotEmpty()) {
                    trackPoints.removeAt(trackPoints.lastIndex)
                }
                while (trackPoints.size > position) trackPoints.removeAt(trackPoints.lastIndex)
                for (i in trackPoints.size until position) {
                    trackPoints.add(pts[i])
                }
                cursor = position
                selectedIndex = position
                trackPoints.add(LatLng2(0.0, 0.0))
            }

            val converter = PixelProjector()
            val from = converter.toPixelFromLatLng(pts[position - 1])
            val to = converter.toPixelFromLatLng(pts[position])
            val target = converter.toPixelFromDegrees(lat, lng)
            // The tapped point is projected onto the line through the segment's ends in pixel
            // space and then converted back to latitude and longitude.
            val projection = Line2D(from, to).nearestPoint(target)
            val latLng = converter.convertPoint(projection)
            breakPt = latLng
            val lineLength = from.distanceTo(to)
            // progress is the projection's fraction along the segment: with from (0,0), to (10,0)
            // and a projection at (4,0), the dot product is 40 and the squared length 100, giving
            // 0.4.
            progress = ScreenPoint.subtract(projection, from).dot(
                ScreenPoint.subtract(to, from)
            ) / (lineLength * lineLength)
            // 保证占比在范围内
            progress = if (progress > 1.0) {
                1.0
            } else if (progress < 0.0) {
                0.0
            } else {
                progress
            }
            trackPoints[trackPoints.lastIndex] = latLng
            track.postValue(ArrayList<LatLng2>().apply { addAll(trackPoints) })
            busy = false
        }
    }

    fun getArea(): Float {
        return area
    }

    fun createSortie(
        droneCode: String,
        segNo: Int,
        array: List<String>,
        pointNum: Int,
        dose: Float,
        modeIndex: Int,
        drainSpeed: Float,
        direction: Float,
        mqttId: Int,
        size: Long?
    ): Sortie {
        // airOn is 100 while spraying and 0 otherwise.
        val airOn = if (sprayOn) 100 else 0
        // The third and fourth fields are cursor and progress, which updateFromInfo reads back as
        // parts[2] and parts[3]; params, when set, is appended after them.
        val additional =
            "$segmentIndex,$elapsed,$cursor,$progress".let { if (params != null) "$it,$params" else it }

        val sortie = Sortie(
            droneCode,
            pointNum,
            speed,
            mqttId,
            drainSpeed,
            dose,
            array,
            taskId,
            size,
            airOn,
            modeIndex,
            direction,
            segNo.toString()
        )
        // 增加终点与完成进度
        sortie.additional = additional
        // 更新被删除掉的航线
        points?.let { buildTrackAt(it, cursor, progress) }
        return sortie
    }


    /**
     * Only input with exactly one colon and a prefix starting with BK is parsed; the
     * comma-separated values after the colon go to BkRecord.parse and the result is posted to
     * liveParams.
     */
    fun parseParams(info: String) {
        info.split(":").let {
            if (it.size == 2 && it[0].startsWith("BK")) {
                params = BkRecord.parse(it[1].split(",").toTypedArray())
                AppModel.TimeProvider.liveParams.postValue(params)
            }
        }

    }

    fun updateFromInfo(info: String, track: MutableLiveData<List<LatLng2>>) {
        val pts = points ?: return
        val parts = info.split(",")
        if (parts.size >= 4) {
            buildTrackAt(pts, parts[2].toInt(), parts[3].toDouble())
        } else {
            buildTrackAt(pts, 0, 0.0)
        }
        track.postValue(ArrayList<LatLng2>().apply { addAll(trackPoints) })
    }

    fun loadTrack(
        taskId: Long,
        track: List<RoutePoint>,
        speed: Float
    ) {
        segmentIndex = 0
        elapsed = 0f
        cursor = 0
        selectedIndex = -1

        segmentLengths.clear()
        points = track
        this.taskId = taskId

        trackPoints.clear()

        // vectors receives each route point's pixel position, so segment i runs from vectors[i] to
        // vectors[i+1].
        converter = PixelProjector().also { it.latLngsToPixels(track, vectors) }
        var length = 0.0
        for (i in 0 until track.size - 1) {
            val distance = vectors[i].distanceTo(vectors[i + 1])
            // Non-spraying segments are stored with a negative length, so the sign records spray
            // state, and only spraying segments add to length.
            segmentLengths.add(if (track[i].isSpraying()) distance else -distance)
            if (track[i].isSpraying()) {
                length += distance
            }
        }
        this.speed = speed
        // area grows linearly with both speed and the summed spraying length.
        area = (speed * length / 666.667).toFloat()
    }
}

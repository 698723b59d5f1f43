/*
 * Holds the state of a track boundary under edit: an ordered list of points with altitude, an
 * optional calibration point and an editing mode, all mirrored into LiveData for the UI. Points
 * are loaded once, from raw coordinates or from a Block. They then change through add, set,
 * remove, undo and clear, and each change reposts the list and recomputes the projected path
 * length and a completed flag. A hash of the points and calibration point taken at load or clear
 * lets hasChanged detect edits, and toBlock packs the current state back into a Block.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixdenix.ags.model.Block
import ui.PointListEditor
import app.geo.CoordTransform.LatLng2
import app.geo.CoordTransform.LatLngAlt
import app.geo.CoordTransform.PixelProjector
import app.geo.HashUtil
import app.device.PathCodec
import app.device.formatRange
import geom.primitive.ScreenPoint

class TrackEditViewModel : ViewModel() {

    enum class Mode {
        CALIB,
        BLOCK,
    }


    private val points = ArrayList<LatLngAlt>()
    private var calibPoint: LatLngAlt? = null
    /**
     * Hash of the state at load or clear; hasChanged compares a fresh hash against it.
     */
    private var pointsHash: String
    /**
     * Makes the first of loadPoints or loadFromBlock the only load; later calls return at once.
     */
    private var loaded = false
    private var mode = Mode.BLOCK
    private val pointsLive = MutableLiveData<List<LatLngAlt>>()
    private val calibPointLive = MutableLiveData<LatLngAlt?>()
    private val completedLive = MutableLiveData<Boolean>()

    /**
     * Zero marks a track not loaded from a Block, and toBlock then stamps the current time.
     */
    private var createTime = 0L

    init {
        pointsHash = computeHash()
        completedLive.value = false
    }

    /**
     * Point order affects the hash, so reordering the same points counts as a change.
     */
    private fun computeHash(): String {
        val sb = StringBuilder()
        points.forEach {
            sb.append(it.formatRange())
        }

        calibPoint?.run {
            sb.append(formatRange())
        }
        return HashUtil.hash(sb.toString())
    }

    private val projector = PixelProjector()
    fun loadPoints(points: List<LatLng2>?, altitudes: Array<DoubleArray>?) {
        if (loaded) {
            return
        }
        loaded = true
        if (points == null) {
            return
        }
        if (points.isNotEmpty()) {
            // Only the first altitude row is read, which matches the single row that getBoundaries
            // writes.
            this.points.addAll(PathCodec.zipWithHeights(points, altitudes?.get(0)))
        }
        recalculate()
        pointsLive.value = this.points
    }

    fun loadFromBlock(block: Block) {
        if (loaded) {
            return
        }
        loaded = true
        createTime = block.createTime
        val paths = PathCodec.toPathsWithHeights(block.boundary, block.altitude)
        if (paths.isNotEmpty()) {
            points.addAll(paths[0])
        }
        val calibPoints = PathCodec.toPoints3D(block.calibPoints)
        calibPoint = calibPoints.let { if (it.isEmpty()) null else it[0] }
        completedLive.value = true
        pointsLive.value = points
        calibPointLive.value = calibPoint
        // Hashing after the load makes hasChanged false until the first edit.
        pointsHash = computeHash()
        recalculate()
    }



    private val distanceLive = MutableLiveData<Double>()

    /**
     * Sums the projected distances between neighbouring points; for example, three points whose
     * neighbour distances are 5 and 6 give 11. Fewer than two points post a null distance and
     * completed false. postValue delivers later than the direct value sets made around it.
     */
    private fun recalculate() {
        var completed = false
        if (points.size < 2) {
            distanceLive.postValue(null)
        } else {
            val pixels = ArrayList<ScreenPoint>()
            projector.latLngsToPixels(points, pixels)
            var distance = 0.0
            for (i in 0 until points.size - 1) {
                val p0 = pixels[i]
                val p1 = pixels[i + 1]
                distance += p0.distanceTo(p1)
            }

            distanceLive.postValue(distance)
            completed = true
        }

        completedLive.postValue(completed)
    }

    fun setPoint(index: Int, point: LatLngAlt) {
        // Indices at or past the end are ignored.
        if (points.size > index) {
            points[index] = point
            pointsLive.value = points
            recalculate()
        }
    }

    fun setCalibPoint(point: LatLngAlt) {
        calibPoint = point
        calibPointLive.value = calibPoint
    }

    fun clearCalibPoint() {
        calibPoint = null
        calibPointLive.value = null
    }

    fun addPoint(point: LatLngAlt): Boolean {
        if (points.size > 0) {
            val p0 = projector.toPixelFromLatLng(point)
            val last = points.last()
            val p1 = projector.toPixelFromLatLng(last)
            val distance = p0.distanceTo(p1)
            // A point under 3.0 projected units from the last one is rejected with false; the
            // first point is always accepted.
            if (distance < 3.0) {
                return false
            }
        }
        points.add(point)
        pointsLive.value = points
        recalculate()
        return true
    }

    fun removePoint(index: Int) {
        if (points.size > index) {
            points.removeAt(index)
            pointsLive.value = points
            recalculate()
        }
    }

    fun clear() {
        points.clear()
        calibPoint = null
        // Rehashing the empty state makes hasChanged false right after clearing.
        pointsHash = computeHash()
        pointsLive.value = points
        calibPointLive.value = null
        completedLive.value = false
    }

    fun getDistanceLive(): MutableLiveData<Double> {
        return distanceLive
    }

    fun getCalibPointLive(): MutableLiveData<LatLngAlt?> {
        return calibPointLive
    }

    fun getPoints(): List<LatLng2> {
        return points
    }

    private fun extractAltitudes(points: List<LatLngAlt>): DoubleArray {
        val altitudes = DoubleArray(points.size)
        for (j in points.indices) {
            altitudes[j] = points[j].alt
        }
        return altitudes
    }

    fun undoLastPoint() {
        if (points.isEmpty()) {
            return
        }
        PointListEditor.dropLast(points)
        pointsLive.value = points
        recalculate()
    }

    fun getPointsLive(): MutableLiveData<List<LatLngAlt>> {
        return pointsLive
    }

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    fun getMode(): Mode {
        return mode
    }

    fun hasChanged(): Boolean {
        return computeHash() != pointsHash
    }

    fun getCompletedLive(): MutableLiveData<Boolean> {
        return completedLive
    }

    fun toBlock(name: String, areaMu: Int, areaText: String?, createPerson: String?): Block {
        // The calibration point is flattened as 3D, or becomes an empty array when unset.
        val calib = calibPoint?.run { PathCodec.toFlatArray3D(
            listOf(this)
        ) } ?: DoubleArray(0)
        val boundary = ArrayList<DoubleArray>()
        boundary.add(PathCodec.toFlatArray2D(points))
        val block = Block(
            Block.TYPE_TRACK,
            areaMu,
            name,
            boundary.toTypedArray(),
            calib,
            0f,
            AppModel.currentGroupId,
            areaText,
            createPerson,
            getBoundaries()
        )
        block.createTime = if (createTime <= 0) System.currentTimeMillis() else createTime
        return block
    }

    /**
     * One altitude row in point order, the shape that loadPoints reads back.
     */
    fun getBoundaries(): Array<DoubleArray> {
        val array = ArrayList<DoubleArray>()
        array.add(extractAltitudes(points))
        return array.toTypedArray()
    }
}

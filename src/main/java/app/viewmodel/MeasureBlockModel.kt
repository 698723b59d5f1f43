/*
 * Keeps an editable field outline in latitude, longitude and altitude: an outer boundary, obstacle
 * rings (one of which, currentRing, takes edits), six-vertex pole polygons and an optional
 * calibration point. Each edit changes these lists on the caller's thread, republishes them
 * through LiveData and calls launchAreaCalc, which snapshots the lists, projects them to screen
 * points and works out area and validity flags on a background coroutine. fromBlock or fromMap
 * loads data once. toBlock and copyRings write it out in boundary, rings, circles order. A hash of
 * all points backs hasChanged.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixdenix.ags.model.Block
import app.device.GeometryUtils
import app.device.PathCodec
import app.device.formatRange
import app.geo.CoordTransform.LatLng2
import app.geo.CoordTransform.LatLngAlt
import app.geo.CoordTransform.PixelProjector
import app.geo.PolygonZoom
import app.geo.HashUtil.hash as md5sum
import geom.primitive.ScreenPoint
import ui.PointListEditor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.locationtech.jts.geom.GeometryFactory
import kotlin.math.cos
import kotlin.math.sin

/** 量测模块：地块量测 */
class MeasureBlockModel : ViewModel() {
    /**
     * Set by the first call to fromBlock or fromMap; after that both return without loading
     * anything.
     */
    private var loaded = false

    /**
     * Geometry factory handed to GeometryUtils.computeArea on every area calculation.
     */
    private val handle = GeometryFactory()

    //标定点
    private var calibPoint: LatLngAlt? = null

    // 编辑模式
    enum class EditMode {
        // 测量标定点
        CALIB,

        // 测量边界， 测量当前点位集
        BLOCK,

        // 选择（切换)障碍物集
        BARRIER,

        // 圆形杆塔
        POLE,
    }

    /**
     * Starts as BLOCK in init; selectRing switches it to BARRIER and setPageIndex to POLE.
     */
    val state = MutableLiveData<EditMode>()

    // 地块边界
    private val boundary = mutableListOf<LatLngAlt>()

    // 当前障碍物边界
    private var currentRing = ArrayList<LatLngAlt>()

    /**
     * Obstacle rings in editing order; currentRing is the same object as one element here, so
     * points added to currentRing show up in this list too.
     */
    private val rings = mutableListOf(currentRing)

    /**
     * Pole outlines built by buildCircle; pageIndex picks the one that updateCircle and
     * removeCircle act on.
     */
    private val circles = mutableListOf<MutableList<LatLngAlt>>()

    //地块面积
    val areaLive = MutableLiveData<Double?>()

    // 0: 边界或当前障碍物交叉, 1: 当前障碍物未完成, null: 正常
    val resultLive = MutableLiveData<Int?>()

    // 边界变化，重绘
    val boundaryLive = MutableLiveData<MutableList<LatLngAlt>?>()

    // 障碍物边界变化
    val ringsLive = MutableLiveData<List<List<LatLngAlt>>?>()

    // 圆形杆塔变化
    val circlesLive = MutableLiveData<List<List<LatLngAlt>>?>()


    // 标定点变化
    val calibPointLive = MutableLiveData<LatLngAlt?>()

    /**
     * Converts between latitude/longitude and screen pixels; the 3.0 proximity checks and the
     * self-intersection tests both work in its pixel space.
     */
    private val geometryOps = PixelProjector()

    /**
     * Returns a new list holding the same point objects, so later edits to the source list do not
     * reach the copy.
     */
    private fun copyPoints(list: List<LatLngAlt>): MutableList<LatLngAlt> {
        val copy: MutableList<LatLngAlt> = ArrayList()
        copy.addAll(list)
        return copy
    }

    // 以 center 为中心生成近似圆的多边形
    private fun buildCircle(
        center: LatLngAlt,
        radius: Double,
    ): MutableList<LatLngAlt> {
        // The projector is centred on center, so (dx, dy) are offsets from it converted back to
        // latitude and longitude; each vertex keeps center's altitude.
        val screenCenter = PixelProjector(center.lat, center.lng)
        val list = mutableListOf<LatLngAlt>()
        var angle = 0.0
        repeat(sides) {
            val dx = cos(angle) * radius
            val dy = sin(angle) * radius

            list += screenCenter.toLatLng(dx, dy).run {
                LatLngAlt(lat, lng, center.alt)
            }
            // The step is fixed at PI/3 rather than derived from sides, so with sides = 6 the
            // vertices fall at 0, 60, ..., 300 degrees and make one full turn.
            angle += Math.PI / 3
        }
        return list
    }

    // 面积可用
    val areaReady = MutableLiveData<Boolean>()

    //重置面积
    val areaDirtyLive = MutableLiveData<Boolean>()

    // 历史状态
    private val history = mutableListOf<List<List<LatLngAlt>>>()

    private fun toDoubleArray(list1: List<LatLngAlt>) =
        DoubleArray(list1.size) { index -> list1[index].alt }


    /**
     * Creation time of a block loaded by fromBlock; while it stays 0, toBlock stamps the current
     * time instead.
     */
    private var createTime = 0L

    // 当前障碍物序号
    private var selectedIndex = 0

    /**
     * Reads every list on the calling thread before launching, so the coroutine works on a
     * snapshot while the UI keeps editing. Boundary and current ring are projected here, the other
     * rings and circles are copied now and projected in the background. Area, readiness, dirty
     * flag and result code are all posted from the coroutine.
     */
    private fun launchAreaCalc() {
        val boundary = ArrayList<ScreenPoint>()
        val screenPoints = ArrayList<ScreenPoint>()
        geometryOps.latLngsToPixels(this.boundary, boundary)
        geometryOps.latLngsToPixels(currentRing, screenPoints)
        // !== compares references, so only the currentRing object itself is left out, even if
        // another ring holds equal points.
        val ringsCopy = rings.filter { it !== currentRing }.map { copyPoints(it) }
        val circlesCopy = circles.map { copyPoints(it) }
        val boundaryCount = this.boundary.size
        val currentCount = currentRing.size
        val ringsLastIndex = rings.lastIndex
        val selected = selectedIndex

        GlobalScope.launch(Dispatchers.Default) {
            // Self-intersection is tested only with more than two points; a ring of one or two
            // points never counts as crossing.
            val currentDirty = screenPoints.size > 2 && PolygonZoom.isSelfIntersecting(screenPoints, true)
            val boundaryDirty = boundary.size > 2 && PolygonZoom.isSelfIntersecting(boundary, true)
            // No area while the boundary has fewer than three points or either the boundary or the
            // current ring crosses itself; the other rings are not tested for crossing.
            val result = if (boundary.size <= 2 || boundaryDirty || currentDirty) {
                null
            } else {

                // 外层 外 + 内
                val inner: MutableList<MutableList<ScreenPoint>> = ringsCopy.filter { it.size >= 3 }.map { points ->
                    ArrayList<ScreenPoint>().apply {
                        geometryOps.latLngsToPixels(points, this)
                    }
                }.toMutableList()
                // currentRing is also an element of rings; it is left out of the copy above and
                // added once here when it has three or more points.
                if (screenPoints.size > 2) {
                    inner.add(screenPoints)
                }
                // The boundary goes to index 0, ahead of the rings with three or more points, the
                // current ring and then every circle.
                inner.add(0, boundary)

                circlesCopy.forEach { circle ->
                    ArrayList<ScreenPoint>().also {

                        geometryOps.latLngsToPixels(circle, it)
                        inner.add(it)
                    }
                }
                GeometryUtils.computeArea(handle, inner) / 666.6667
            }
            // areaLive gets null when no area was computed. areaReady below is true only with more
            // than two boundary points, an empty current ring and no crossing; e.g. a four-point
            // boundary with a three-point current ring gives false.
            areaLive.postValue(result)


            // The post values below use the counts captured before launch.
            areaReady.postValue(
                boundaryCount > 2 && currentCount == 0
                        && !boundaryDirty && !currentDirty
            )

            // && binds tighter than ||, so this reads (empty current ring and a ring other than
            // the last selected) or (current ring with more than two points), either way only
            // without a crossing in the current ring. Example: a two-point current ring gives
            // false; an empty ring at index 0 while lastIndex is 2 gives true.
            areaDirtyLive.postValue(
                (currentCount == 0 && selected != ringsLastIndex || currentCount > 2)
                        && !currentDirty
            )

            // A crossing wins over an unfinished ring, so a valid three-point current ring still
            // reports 1.
            resultLive.postValue(
                when {
                    boundaryDirty || currentDirty -> {
                        0
                    }

                    currentCount > 0 -> {
                        1
                    }

                    else -> null
                }
            )
        }
    }

    /**
     * Hash of all points at the last init, fromBlock or clear; hasChanged compares the live hash
     * with it.
     */
    private var lastHash: String

    /**
     * lastHash is taken from the still-empty lists, so a new model reports no change.
     */
    init {
        areaReady.value = false
        areaDirtyLive.value = false
        lastHash = computeHash()
        currentRing.hashCode()
        state.value = EditMode.BLOCK
    }

    val blockLive = MutableLiveData<Block>()

    val historyLive = MutableLiveData<List<List<List<LatLngAlt>>>>()

    /**
     * Path 0 becomes the boundary and each later path an obstacle ring, then a fresh empty ring is
     * appended as currentRing so editing starts a new obstacle. The stored area is published as it
     * is rather than recomputed, and lastHash is recomputed so hasChanged stays false until the
     * next edit.
     */
    fun fromBlock(block: Block) {
        if (loaded) return
        loaded = true

        createTime = block.createTime

        val element = PathCodec.toPathsWithHeights(block.boundary, block.altitude)


        // 加载外围 边界
        if (element.isNotEmpty()) {
            // With no decoded paths, rings keeps its initial single empty currentRing.
            boundary.addAll(element[0])

            // 加载内
            rings.clear()
            (1 until element.size).forEach { i ->
                ArrayList<LatLngAlt>().also {
                    it.addAll(element[i])
                    rings.add(it)
                }
            }
            // 内围当前正在编辑的
            currentRing = arrayListOf()
            rings.add(currentRing)

        }
        PathCodec.toPoints3D(block.calibPoints).run {
            // Only the first decoded calibration point is kept.
            calibPoint = if (isEmpty()) null else get(0)
        }

        selectedIndex = rings.lastIndex

        lastHash = computeHash()
        currentRing.hashCode()
        areaLive.value = block.area.toDouble()
        areaReady.value = true
        areaDirtyLive.value = false

        calibPointLive.value = calibPoint


        boundaryLive.value = boundary
        ringsLive.value = rings
    }

    // 从坐标集合加载，altitude 为对应高度
    fun fromMap(map: List<List<LatLng2>>?, altitude: Array<DoubleArray>?) {
        // loaded is set before the null check, so a null map still uses up the one load. Path i
        // gets altitude row i, or no heights when altitude is null. Unlike fromBlock, the last
        // loaded ring becomes currentRing, area comes from launchAreaCalc and lastHash is not
        // recomputed, so hasChanged reports true once any point was loaded.
        if (loaded) return
        loaded = true

        if (map == null) return

        // 加载外围 边界
        if (map.isNotEmpty()) {

            // 设置高度
            boundary.addAll(PathCodec.zipWithHeights(map[0], altitude?.get(0)))

            // 加载内
            rings.clear()
            (1 until map.size).forEach { i ->
                ArrayList<LatLngAlt>().also {
                    it.addAll(
                        PathCodec.zipWithHeights(map[i], altitude?.get(i))
                    )
                    rings.add(it)
                }
            }

        }

        // With a single path, rings was cleared and is empty, so the original empty currentRing
        // goes back in at index 0; with no paths, rings still holds it.
        if (rings.isNotEmpty()) {

            selectedIndex = rings.lastIndex
            currentRing = rings.last()
        }
        // 没有障碍物
        else {
            selectedIndex = 0

            rings.add(currentRing)
        }


        launchAreaCalc()

        boundaryLive.value = boundary
        ringsLive.value = rings
    }

    // 生成地块
    fun toBlock(
        name: String,
        sort: Int,
        orgName: String?,
        baseStationId: String?
    ): Block {
        // The area falls back to 0 when none has been computed.
        val area = areaLive.value?.run {
            toFloat()
        } ?: 0f
        val calib = calibPoint

        return Block(
            Block.TYPE_BLOCK,
            sort,
            name,
            //外、内、当前障碍物圈, 圆形杆塔
            ArrayList<DoubleArray>().run {
                add(PathCodec.toFlatArray2D(boundary))
                rings.forEach { list1 ->
                    if (list1.isNotEmpty())
                        add(PathCodec.toFlatArray2D(list1))
                }
                circles.forEach { list1 ->
                    if (list1.isNotEmpty())
                        add(PathCodec.toFlatArray2D(list1))
                }

                toTypedArray()
            },
            // 标定点
            if (calib == null) DoubleArray(0) else PathCodec.toFlatArray3D(listOf(calib)),
            area,
            AppModel.currentGroupId,
            orgName,
            baseStationId,
            toDoubleRings(),
        ).apply {
            // A createTime above 0 came from fromBlock and is kept.
            createTime = if (this@MeasureBlockModel.createTime > 0) {
                this@MeasureBlockModel.createTime
            } else {
                System.currentTimeMillis()
            }
            // The block is posted to blockLive as well as returned.
            blockLive.postValue(this)
        }
    }


    /**
     * Same order and emptiness filter as toBlock, with each list copied so the snapshot survives
     * later edits.
     */
    fun copyRings(): List<List<LatLngAlt>> {
        val outer = copyPoints(boundary)
        val x = mutableListOf<List<LatLngAlt>>(outer)
        rings.forEach {
            if (it.isNotEmpty())
                x.add(copyPoints(it))
        }

        circles.forEach {
            if (it.isNotEmpty())
                x.add(copyPoints(it))
        }
        return x
    }

    // 标定点
    fun setCalibPoint(point: LatLngAlt) = run {
        calibPoint = point
        calibPointLive.value = point
    }

    fun clearCalibPoint() {
        calibPoint = null
        calibPointLive.value = null
    }

    fun toDoubleRings(): Array<DoubleArray> {
        val x = mutableListOf(toDoubleArray(boundary))
        rings.forEach {
            if (it.isNotEmpty()) {
                x.add(toDoubleArray(it))
            }
        }
        circles.forEach {
            if (it.isNotEmpty()) {
                x.add(toDoubleArray(it))
            }
        }
        return x.toTypedArray()
    }


    /**
     * Every list is emptied, but the same currentRing object stays as the only ring; lastHash is
     * recomputed, so hasChanged is false afterwards. selectedIndex, pageIndex and state keep their
     * values.
     */
    fun clear() {
        boundary.clear()
        currentRing.clear()
        rings.clear()
        rings.add(currentRing)
        circles.clear()
        calibPoint = null
        lastHash = computeHash()
        currentRing.hashCode()
        boundaryLive.value = boundary

        ringsLive.value = rings
        calibPointLive.value = null
        areaReady.value = false
        areaDirtyLive.value = false
        areaLive.value = null
        resultLive.value = null
    }

    /**
     * A current ring of one or two points blocks the switch, since it cannot form an area.
     * Otherwise rings[selectedIndex] becomes currentRing and the mode turns to BARRIER.
     */
    fun selectRing(ringIndex: Int) {
        //内圈有点，但少于3个，补不成面，不允许退出
        if (currentRing.isNotEmpty() && currentRing.size < 3) return
        // 负数表示最后一个
        selectedIndex = if (ringIndex < 0)
            rings.lastIndex
        else
            ringIndex

        currentRing = rings[selectedIndex]
        currentRing.hashCode()
        ringsLive.value = rings
        state.value = EditMode.BARRIER
    }





    /**
     * Limit checked by isFull; 1000 until setMaxPoints changes it.
     */
    private var maxPoints = 1000

    fun setMaxPoints(value: Int) {
        maxPoints = value

    }

    //内圈全部清空，选中最后一个
    private fun dropEmptyRing() {
        // Acts only when the current ring is empty and another ring exists, then selects the last
        // ring; a single empty ring stays, so rings is never left empty.
        if (currentRing.isEmpty() && rings.size > 1) {
            rings.remove(currentRing)

            currentRing = rings.last()

            selectedIndex = rings.lastIndex
        }
    }

    /**
     * An index at or past the ring's size is ignored. Removing the last point drops the emptied
     * ring through dropEmptyRing before republishing.
     */
    fun removeCurrentPoint(index: Int) {
        if (currentRing.size > index) {
            currentRing.removeAt(index)

            dropEmptyRing()
            ringsLive.value = rings
            launchAreaCalc()
        }
    }

    fun removeBoundaryPoint(index: Int) {
        if (boundary.size > index) {
            boundary.removeAt(index)
            boundaryLive.value = boundary
            launchAreaCalc()
        }
    }

    //删除当前圆形杆塔
    fun removeCircle() {
        // pageIndex then becomes circles.size, one past the last index; e.g. removing index 1 of 3
        // leaves 2 circles and pageIndex 2.
        if (circles.size > pageIndex) {
            circles.removeAt(pageIndex)
            //移除后指向末尾
            pageIndex = circles.size
            circlesLive.value = circles

            launchAreaCalc()
        }

    }

    /**
     * 添加边界点
     * */
    fun addBoundaryPoint(latLng: LatLngAlt): Boolean {
        // Returns false without adding when the new point lies under 3.0 screen units from the
        // last boundary point; only that last point is compared.
        if (boundary.isNotEmpty()) {
            val pointM = this.geometryOps.toPixelFromLatLng(latLng)
            val p2 = this.geometryOps.toPixelFromLatLng(boundary.last())
            if (pointM.distanceTo(p2) < 3.0) {
                return false
            }
        }

        boundary += latLng
        boundaryLive.value = boundary
        launchAreaCalc()
        return true
    }

    /**
     * 添加当前障碍物的点
     * */
    fun addCurrentPoint(latLng: LatLngAlt): Boolean {
        //与上一点距离小于3时不添加
        if (currentRing.isNotEmpty()) {
            val pointM = this.geometryOps.toPixelFromLatLng(latLng)
            val p2 = this.geometryOps.toPixelFromLatLng(currentRing.last())
            if (pointM.distanceTo(p2) < 3.0) {
                return false
            }
        }

        currentRing += latLng
        ringsLive.value = rings
        launchAreaCalc()
        return true
    }


    fun setCurrentPoint(position: Int, latLng: LatLngAlt) {
        //与上一点距离小于3时不修改
        if (currentRing.size > 1 && position - 1 > 0) {
            val pointM = this.geometryOps.toPixelFromLatLng(latLng)
            val p2 = this.geometryOps.toPixelFromLatLng(currentRing[position - 1])
            if (pointM.distanceTo(p2) < 3.0) {
                return
            }
        }
        // An out-of-range position is ignored.
        if (currentRing.size > position) {
            currentRing[position] = latLng
            ringsLive.value = rings
            launchAreaCalc()
        }
    }

    fun setBoundaryPoint(position: Int, latLng: LatLngAlt) {
        if (currentRing.size > 1 && position - 1 > 0) {
            val pointM = this.geometryOps.toPixelFromLatLng(latLng)
            val p2 = this.geometryOps.toPixelFromLatLng(boundary[position - 1])
            if (pointM.distanceTo(p2) < 3.0) {
                return
            }
        }

        // An out-of-range position is ignored; otherwise the point is replaced and the area
        // recalculated.
        if (boundary.size > position) {
            boundary[position] = latLng
            boundaryLive.value = boundary
            launchAreaCalc()
        }
    }

    /**
     * Rebuilds the circle at pageIndex from the new center and radius; circles must already hold
     * that index.
     */
    fun updateCircle(position: Int, center: LatLngAlt, radius: Double) {
        //只更新当前页
        circles[pageIndex] = buildCircle(center, radius)

        circlesLive.value = circles

        launchAreaCalc()
    }


    /**
     * The area is recalculated even when there was nothing to remove.
     */
    fun undoLastBoundaryPoint() {
        if (boundary.isNotEmpty()) {
            PointListEditor.dropLast(boundary)
            boundaryLive.value = boundary
        }
        launchAreaCalc()
    }

    /**
     * 重新规划当前点
     * */
    fun undoLastRingPoint() {
        if (currentRing.isNotEmpty()) {
            PointListEditor.dropLast(currentRing)
            // 内环删空了
            dropEmptyRing()
            // 展示结果
            ringsLive.value = rings
        }
        launchAreaCalc()

    }

    /**
     * A new ring starts only once the current one has three or more points. The first empty ring
     * in rings is reused, e.g. the one fromBlock appends; otherwise a new empty ring is appended
     * and selected.
     */
    fun startNewRing() {
        if (currentRing.size < 3) return
        // 寻找一个空的障碍物集
        var found = false
        for ((index, ring) in rings.withIndex()) {
            if (ring.isEmpty()) {
                currentRing = ring
                selectedIndex = index
                found = true
                break
            }
        }
        if (!found) {
            currentRing = arrayListOf()
            rings.add(currentRing)

            selectedIndex = rings.lastIndex

        }
        currentRing.hashCode()
        ringsLive.value = rings
        launchAreaCalc()
    }

    fun getSelectedIndex() = selectedIndex

    // 保存至 history
    fun pushHistory() {
        // Each entry is a copyRings snapshot; the same history list object is posted every time.
        history.add(copyRings())
        historyLive.postValue(history)
    }


    // 与上次记录的 hash 比较
    fun hasChanged(): Boolean {
        return computeHash() != lastHash
    }

    private val sides = 6

    /**
     * The new pole becomes the current page, and the call always returns true.
     */
    fun addCircle(position: LatLngAlt, radius: Double) = run {

        circles.add(buildCircle(position, radius))
        pageIndex = circles.size - 1
        circlesLive.value = circles
        launchAreaCalc()
        true
    }

    private var pageIndex = 0

    fun getPageIndex() = pageIndex

    /**
     * The index is stored as given, and the mode turns to POLE.
     */
    fun setPageIndex(value: Int) {
        pageIndex = value
        circlesLive.value = circles
        state.value = EditMode.POLE
    }

    /**
     * Only the boundary and the current ring are checked against maxPoints.
     */
    fun isFull(): Boolean {
        return (boundary.size >= maxPoints) || currentRing.size >= maxPoints
    }

    // 用于判断数据是否变化
    private fun computeHash(): String {
        // Joins formatRange of every point in boundary, rings, circles, calibration order and
        // hashes the string. Empty rings add nothing and list borders are not marked, so only
        // point values and their overall order affect the result.
        return buildString {
            boundary.forEach {
                append(it.formatRange())
            }

            rings.forEach {
                it.forEach { point ->
                    append(point.formatRange())
                }
            }


            circles.forEach {
                it.forEach { point ->
                    append(point.formatRange())
                }
            }
            calibPoint?.let {
                append(it.formatRange())
            }
        }.run {
            md5sum(this)
        }
    }

    companion object
}

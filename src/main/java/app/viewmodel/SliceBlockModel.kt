/*
 * Splits a field boundary into smaller blocks along cutting lines. The boundary arrives as lat/lng
 * and is projected to pixels. It is kept as a stack of states so cuts can be undone, and each new
 * state is projected back to lat/lng for blocksLive. addBlock must run first to seed the stack;
 * sliceBlock and undoLastSlice then push or pop states, and buildBlocks turns the latest state
 * into Block records with area and calibration points.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.device.GeometryUtils
import app.device.PathCodec
import app.geo.CoordTransform
import app.geo.CoordTransform.LatLng2
import geom.primitive.AreaCalculator
import geom.primitive.ScreenPoint
import com.ixdenix.ags.model.Block
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.locationtech.jts.geom.GeometryFactory
import ui.PointListEditor

class SliceBlockModel : ViewModel() {
    /**
     * A stack of states, where each state is a list of polygons and each polygon is a list of
     * pixel rings. The first ring is the outer one and the rest are holes, and index 0 is the
     * unsliced boundary.
     */
    private val slices = ArrayList<List<List<List<ScreenPoint>>>>()

    /**
     * The same projector converts in both directions, so pixels and lat/lng round-trip through one
     * projection.
     */
    private val sliceConverter = CoordTransform.PixelProjector()

    private var calibPoints: DoubleArray? = null

    private val geometryFactory = GeometryFactory()

    val blocksLive = MutableLiveData<List<List<List<LatLng2>>>>()
    val sliceableLive = MutableLiveData<Boolean>()

    init {
        sliceableLive.value = false
    }

    fun clear() {
        slices.clear()
        calibPoints = null
        blocksLive.value = null
        sliceableLive.value = false
    }

    fun undoLastSlice() {
        // The seed state is never dropped, so undo stops at the original boundary.
        if (slices.size > 1) {
            PointListEditor.dropLast(slices)
            val newBlocks = slices.last().toModelPointGroups()
            blocksLive.value = newBlocks
        }
        sliceableLive.value = slices.size > 1
    }

    fun isSliceable() = slices.size > 1

    fun sliceBlock(p1: LatLng2, p2: LatLng2) {
        // This runs off the main thread, which is why the results below use postValue.
        GlobalScope.launch(Dispatchers.Default) {
            val pt1 = sliceConverter.toPixelFromLatLng(p1)
            val pt2 = sliceConverter.toPixelFromLatLng(p2)
            val res = ArrayList<List<List<ScreenPoint>>>()
            for (path in slices.last()) { //分割里面的每一个palePoints
                res.addAll(GeometryUtils.slicePolygon(geometryFactory, pt1, pt2, path))
            }
            // A state is pushed only when the cut produced more polygons. For example, one polygon
            // split in two gives 2 > 1 and a new state, while a count that stays at 1 leaves the
            // stack unchanged.
            if (res.size > slices.last().size) {
                slices.add(res)
                blocksLive.postValue(res.toModelPointGroups())
            }
            sliceableLive.postValue(slices.size > 1)
        }
    }

    fun buildBlocks(name:String, teamId:Int, calibPaleId: Long?, playerHandle:String?, mapName:String?):List<Block>{
        val ret = ArrayList<Block>()

        // Requires blocksLive to hold a value, which is set only after a successful slice or
        // undoLastSlice with more than one entry.
        val blocks = blocksLive.value!!
        val paths = slices.last()
        // blocksLive was built from slices.last() by the last slice or undo, so block i lines up
        // with paths[i]. Names run name-1, name-2 and so on.
        blocks.forEachIndexed { index, loop ->
            ret.add(buildBlock("${name}-${index+1}", teamId, loop, paths[index], calibPaleId, playerHandle, mapName))
        }

        return ret
    }

    private fun buildBlock(name:String, teamId:Int, boundary: List<List<LatLng2>>, paths: List<List<ScreenPoint>>, calibPaleId: Long?, playerHandle:String?, mapName:String?): Block {
        // Missing calibration points become an empty array.
        val calib = calibPoints ?: doubleArrayOf()
        val bdry = PathCodec.toDoubleArrays(boundary)
        val area = computeArea(paths)
        return Block(
            Block.TYPE_BLOCK,
            teamId,
            name,
            bdry,
            calib,
            area.toFloat(),
            calibPaleId,
            playerHandle,
            mapName,
            null,
        )
    }

    //添加一块地。其他信息（航线，障碍物，历史任务等）暂不处理
    fun addBlock(block: Block) {
        val floatBdry = PathCodec.toPaths2D(block.boundary)
        val pxlBdry =  floatBdry.toCoordinateLists()
        // The boundary is pushed as a new one-polygon state on top of whatever the stack already
        // holds.
        slices.add(listOf(pxlBdry))
        calibPoints = block.calibPoints

        sliceableLive.value = false
    }

    //第一个环为外环，其余为孔，面积相减
    private fun computeArea(paths:List<List<ScreenPoint>>): Double {
        var ret = 0.0
        paths.forEachIndexed { index, path ->
            val area = AreaCalculator(path).area()
            if(index == 0) ret += area else ret -= area
        }
        // The result is the outer ring's area minus the holes, scaled by a fixed divisor. For
        // example, rings of 2000 and 500 give 1500 / 666.66667 ≈ 2.25.
        return ret / 666.66667

    }

    private fun List<List<LatLng2>>.toCoordinateLists() = map { it.toCoordinateList() }

    private fun List<List<ScreenPoint>>.toModelPointLists() = map { it.toModePointList() }

    private fun List<LatLng2>.toCoordinateList(): List<ScreenPoint> {
        val ret = ArrayList<ScreenPoint>()
        sliceConverter.latLngsToPixels(this, ret)
        return ret
    }

    private fun List<List<List<ScreenPoint>>>.toModelPointGroups() = map { it.toModelPointLists() }

    private fun List<ScreenPoint>.toModePointList(): List<LatLng2> {
        val ret = ArrayList<LatLng2>()
        sliceConverter.pixelsToLatLngs(this, ret)
        return ret
    }


}

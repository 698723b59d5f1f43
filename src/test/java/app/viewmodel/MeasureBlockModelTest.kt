package app.viewmodel

import android.os.Looper
import app.geo.CoordTransform.LatLngAlt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the measure and edit screens rest on: the area, a crossing outline, a barrier, the undo; a block sliced in two. */
@RunWith(RobolectricTestRunner::class)
class MeasureBlockModelTest {
    // about 100 m a side near 24.5 N
    private val dLat = 100 / 110_700.0
    /**
     * Degrees of longitude in 100 m at this latitude.
     */
    private val dLng = 100 / 101_300.0
    /**
     * i counts 100 m steps north and j counts 100 m steps east.
     */
    private fun corner(i: Double, j: Double) = LatLngAlt(24.5 + i * dLat, 118.1 + j * dLng, 0.0)

    /** The area is worked out off the main thread after each point; a user's taps come one at a time. */
    private fun <T> settle(model: MeasureBlockModel, value: () -> T?): T? {
        // Gives the background work time to finish; idle() then delivers what it posted.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        return value()
    }

    /**
     * Returns add's result, after the area has settled.
     */
    private fun tap(model: MeasureBlockModel, add: (LatLngAlt) -> Boolean, p: LatLngAlt) = add(p).also { settle(model) { } }

    @Test
    fun measuresTheAreaLessItsBarrierAndRefusesACrossingOutline() {
        val model = MeasureBlockModel()
        listOf(corner(0.0, 0.0), corner(0.0, 1.0), corner(1.0, 1.0), corner(1.0, 0.0)).forEach { assertTrue(tap(model, model::addBoundaryPoint, it)) }
        // a tap on the same place again is not a point
        assertFalse(model.addBoundaryPoint(corner(1.0, 0.0)))
        // The 100 m square, 10,000 m², reads 15.0, so one unit is about 667 m².
        assertEquals(15.0, settle(model) { model.areaLive.value }!!, 0.3)
        assertEquals(true, model.areaReady.value)

        // a 50 m square barrier inside takes a quarter off
        listOf(corner(0.25, 0.25), corner(0.25, 0.75), corner(0.75, 0.75), corner(0.75, 0.25)).forEach { tap(model, model::addCurrentPoint, it) }
        // Closes the barrier ring.
        model.startNewRing()
        // The 50 m barrier is a quarter of the square: 15 - 3.75 = 11.25.
        assertEquals(11.25, settle(model) { model.areaLive.value }!!, 0.3)
        val block = model.toBlock("East field", 0, null, null)
        // Two rings: the outline and the barrier.
        assertEquals(2, block.boundary.size)
        assertEquals(11.25f, block.area, 0.3f)

        // the undo drops the last corner; put back crosswise, the outline crosses itself
        model.undoLastBoundaryPoint()
        settle(model) { }
        assertEquals(3, model.boundaryLive.value!!.size)
        // This leaves corners (0,0) and (0,1); adding (1,0) and then (1,1) makes the outline cross
        // itself.
        model.removeBoundaryPoint(2)
        settle(model) { }
        tap(model, model::addBoundaryPoint, corner(1.0, 0.0))
        tap(model, model::addBoundaryPoint, corner(1.0, 1.0))
        // A crossing outline gives result 0, clears the area and marks it not ready.
        assertEquals(0, settle(model) { model.resultLive.value })
        assertEquals(null, model.areaLive.value)
        assertEquals(false, model.areaReady.value)
    }

    @Test
    fun slicesABlockInTwoAlongTheCutAndUndoesTheCut() {
        val square = listOf(corner(0.0, 0.0), corner(0.0, 1.0), corner(1.0, 1.0), corner(1.0, 0.0))
        val block = MeasureBlockModel().apply { square.forEach { tap(this, ::addBoundaryPoint, it) } }.toBlock("East field", 0, null, null)
        val model = SliceBlockModel()
        model.addBlock(block)
        // a cut that misses the block changes nothing
        model.sliceBlock(corner(2.0, 0.0), corner(2.0, 1.0))
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertFalse(model.isSliceable())
        // a cut from the middle of one side to the middle of the other makes two halves
        model.sliceBlock(corner(0.0, 0.5), corner(1.0, 0.5))
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertTrue(model.isSliceable())
        val halves = model.buildBlocks("East field", 0, null, null, null)
        // The halves keep the block's name, with -1 and -2 added.
        assertEquals(listOf("East field-1", "East field-2"), halves.map { it.blockName })
        // Each half is 7.5, half of the square's 15.
        halves.forEach { assertEquals(7.5f, it.area, 0.2f) }
        // the undo takes the cut back
        model.undoLastSlice()
        assertFalse(model.isSliceable())
    }
}

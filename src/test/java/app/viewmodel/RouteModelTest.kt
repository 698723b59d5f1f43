package app.viewmodel

import android.os.Looper
import app.geo.CoordTransform.LatLng2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import route.RoutePoint

/** The route planner's rules: lines along the chosen edge, spacing and margins kept, a barrier flown around, a block the margins eat refused. */
@RunWith(RobolectricTestRunner::class)
class RouteModelTest {
    // metres north (y) and east (x) of 24.5 N 118.1 E
    private val dLat = 1 / 111_319.49
    /**
     * A degree of longitude is shorter by the cosine of the latitude.
     */
    private val dLng = dLat / Math.cos(Math.toRadians(24.5))
    private fun at(x: Double, y: Double) = LatLng2(24.5 + y * dLat, 118.1 + x * dLng)
    private fun x(p: LatLng2) = (p.lng - 118.1) / dLng
    private fun y(p: LatLng2) = (p.lat - 24.5) / dLat

    private fun plan(model: RouteModel, angleSet: Boolean = false): List<RoutePoint>? {
        // Cleared first, so the loop below waits for this result, not the last one.
        model.completeLive.value = null
        model.naviPointsLive.value = null
        model.recalc(angleSet)
        // Polls for up to 50 × 100 ms = 5 s.
        for (i in 0 until 50) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            if (model.naviPointsLive.value != null) break
        }
        return model.naviPointsLive.value
    }

    // a 100 m square and, for the second path, a barrier from 40 to 60 m each way
    private val square = listOf(at(0.0, 0.0), at(100.0, 0.0), at(100.0, 100.0), at(0.0, 100.0))
    private val barrier = listOf(at(40.0, 40.0), at(60.0, 40.0), at(60.0, 60.0), at(40.0, 60.0))

    @Test
    fun plansLinesAlongTheEdgeInsideTheMarginsAndAroundTheBarrier() {
        val model = RouteModel()
        model.spacing = 10f
        // Margins per edge: only edge 0, the south edge, keeps 5 m.
        model.distances = mutableListOf(5f, 0f, 0f, 0f)
        model.updateLines(listOf(square, barrier), 5f, 0)
        val route = plan(model)!!
        assertEquals(0, model.angleLive.value)
        // lines run east-west (along edge 0), each piece from its numbered start to its break point
        val pieces = route.indices.filter { route[it].segmentId > 0 }.map { route[it] to route[it + 1] }
        assertTrue(route[route.indexOf(pieces[0].second)].isBreakPoint)
        for ((a, b) in pieces) {
            assertEquals(y(a), y(b), 0.01)
            // the 5 m margin of the south edge, and the barrier grown by 5 m, are kept clear
            assertTrue(y(a) >= 5 - 0.01)
            // The 40-60 m barrier grown by 5 m covers 35-65 m.
            val crossesBarrier = y(a) > 35 && y(a) < 65 && minOf(x(a), x(b)) < 64.99 && maxOf(x(a), x(b)) > 35.01
            assertTrue("piece at ${y(a)} m crosses the barrier", !crossesBarrier)
        }
        // 10 m apart from 5 m inside the margin: 9 lines from 10 m to 90 m, 3 of them cut in two by the barrier
        assertEquals(9 + 3, pieces.size)
        assertEquals("12 lines", model.hintLive.value!!.substringBefore(","))

        // the second edge chosen: the lines turn north-south
        model.selectedIndex = 1
        val turned = plan(model)!!
        // The sign of the angle is not checked, only that the lines turn 90 degrees.
        assertEquals(90, Math.abs(model.angleLive.value!!))
        assertEquals(x(turned[0]), x(turned[1]), 0.01)

        // a tap at the route's far end starts the route there
        val last = turned.last()
        model.naviPointsLive.value = null
        model.onPointSelected(last)
        for (i in 0 until 30) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); if (model.naviPointsLive.value != null) break }
        assertEquals(y(last), y(model.naviPointsLive.value!![0]), 0.01)
    }

    @Test
    fun spreadModeKeepsALineLongerThanTheTrimAndPullsInBothEnds() {
        val model = RouteModel()
        model.mode = 3
        model.width = 10f
        // 12 m wide: each line is longer than the 10 m trim, so 5 m comes off each end
        model.updateLines(listOf(listOf(at(0.0, 0.0), at(12.0, 0.0), at(12.0, 30.0), at(0.0, 30.0))), 0f, 0)
        // Two points per line: 12 - 10 leaves 2 m between the two ends.
        val route = plan(model)!!
        assertEquals(6, route.size)
        assertEquals(2.0, Math.abs(x(route[0]) - x(route[1])), 0.01)
    }

    @Test
    fun aBlockTheMarginsCoverGetsNoRoute() {
        val model = RouteModel()
        // 60 m on every edge of a 100 m square leaves nothing inside.
        model.distances = mutableListOf(60f, 60f, 60f, 60f)
        model.updateLines(listOf(square), 0f, 0)
        // No route ever arrives, so plan returns null after its 5 s of polling.
        assertNull(plan(model))
    }
}

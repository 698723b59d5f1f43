/*
 * Coroutine job that plans navigation lines over a RouteModel for one heading angle in degrees. It
 * rotates the points from mode() into the angle's frame and builds lines there. It then rotates
 * those lines back to set guides and publish them on linesLive. Finally it filters, stores,
 * connects and back-rotates the navigation lines, then calls planCompleted from the last point.
 * Any throwable posts null to routeLive.
 */
package app.viewmodel

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import app.geo.CoordTransform.LatLng2
import app.geo.PolygonZoom

internal class PlanNaviByAngleJob(
    private val angle: Int,
    private val block: RouteModel,
    private val singlePoints: List<Double>,
    private val width: Double,
    private val lastPoint: LatLng2
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val rad = Math.toRadians(angle.toDouble())
            val cosA = Math.cos(rad)
            val sinA = Math.sin(rad)
            val remap = block.rotate(block.mode(), cosA, sinA)
            val lines = block.buildLines(remap, singlePoints)
            val minDistance = block.distances(lines[0], width)
            // Rotating with -sinA and the same cosA undoes the earlier rotation by this angle.
            val midLines = block.rotate(lines, cosA, -sinA)
            block.updateGuides(midLines[0])

            block.trimedShell = PolygonZoom.zoomPolygon(0.01, block.trimedShell)

            val segMapList = ArrayList<List<LatLng2>>()
            for (midLine in midLines) {
                val segs = block.toLatLngs(midLine)
                segMapList.add(segs)
            }

            block.linesLive.postValue(segMapList)


            // Filtering works on the rotated lines, so the stored nav lines stay in the rotated
            // frame until rotateNavs.
            val filtered = block.filterLines(lines, minDistance, width)
            block.storeNavLines(filtered)


            block.connectLines(block.navLines(), width)
            block.rotateNavs(block.navLines(), cosA, -sinA)
            block.planCompleted(lastPoint)
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.d("navdebug", "calc failed:" + e)
            block.routeLive.postValue(null)
        }
    }
}

/*
 * Runs as a suspending block that fetches a feature for the first ring of points and, on success,
 * diffs its geometry against the activity's plot area and draws the result. points must hold at
 * least one ring, and the activity's plotArea must be set before the block is invoked. The results
 * are written back onto the activity as geometry, diffGeometry, count and maxCoordinate.
 */
package com.ixdenix.ags.view.activity.drones

import app.device.SprayGrid
import device.toFlatArray2D
import geo.MapShapes
import app.repo.net.AgsNet
import ui.showToast

internal class ShowOriginGraphContinuation(
    private val points: List<List<MapShapes.PointF>>,
    private val activity: FlyHistoryDetailActivity,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val polygon = toFlatArray2D(points[0])
        val (mfFeature, error) = AgsNet.getFeatures2D(polygon)
        if (error != null) {
            activity.showToast(error)
        } else {
            val spray = SprayGrid()
            val mfGeometry = mfFeature!!.geometry
            val plotArea = activity.plotArea!!
            // Compares the fetched geometry against the plot and draws the difference
            spray.calculateDiffGraph(
                mfGeometry,
                plotArea,
                activity.precision
            ) { diff, count, maxCoordinate ->
                spray.colorCoarse(mfFeature.geometry)
                activity.geometry = mfFeature.geometry

                spray.colorByProperty(diff)
                activity.diffGeometry = diff

                activity.count = count
                activity.maxCoordinate = maxCoordinate
                // Reads back the diffGeometry assigned just above, so the stores have to happen
                // before this call.
                activity.mapDrawer.drawDiffGraph(activity.diffGeometry!!, count, maxCoordinate)
            }
        }
    }
}

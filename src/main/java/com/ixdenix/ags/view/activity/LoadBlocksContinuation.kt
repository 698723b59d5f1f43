/*
 * Fetches block plans for a farm and plan inside a box around home, and passes any non-null list
 * to drawBlocks.
 */
package com.ixdenix.ags.view.activity

import app.repo.net.AgsNet
import app.geo.CoordTransform

internal class LoadBlocksContinuation(
        private val pad: Double,
        private val home: CoordTransform.LatLng2,
        private val cellSize: Double,
        private val farmId: Long,
        private val planId: Long,
        private val mainActivity: FlightManualActivity
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Bounds are lat±pad and lng±cellSize; home (10.0, 20.0), pad 0.5, cellSize 0.2 gives
        // 10.5, 9.5, 20.2, 19.8.
        AgsNet.getBlockPlans(
                pad + home.lat,
                home.lat - pad,
                cellSize + home.lng,
                home.lng - cellSize,
                farmId,
                planId
        )?.let { list ->
            mainActivity.drawBlocks(list)
        }
    }
}
